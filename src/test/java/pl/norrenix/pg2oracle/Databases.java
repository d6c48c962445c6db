package pl.norrenix.pg2oracle;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.ini4j.IniPreferences;

/**
 * The two databases of the shipped config.ini (PostgreSQL and the Oracle stand-in), the shops the tests copy,
 * and Main run as a user runs it, with what it logs.
 */
final class Databases {

	static final Connection POSTGRES;
	static final Connection ORACLE;

	/**
	 * Filled by the root appender and cleared by run. It is not synchronized, so runs must not
	 * overlap.
	 */
	private static final List<LoggingEvent> LOG = new ArrayList<>();

	static {
		try {
			// Config must be loaded before getPref. A missing key reads as "", which gives a
			// broken URL and a failed connection, not a default host or port.
			Config.load();
			Preferences pg = Config.getPref().node("postgres");
			POSTGRES = DriverManager.getConnection("jdbc:postgresql://" + pg.get("hostname", "") + ":" + pg.get("port", "") + "/"
					+ pg.get("database", ""), pg.get("username", ""), pg.get("password", ""));
			// Loading the class runs its static block, which registers it with DriverManager.
			// Without it, no driver accepts the jdbc:oracle URL.
			Class.forName("oracle.jdbc.driver.OracleDriver");
			Preferences ora = Config.getPref().node("oracle");
			ORACLE = DriverManager.getConnection("jdbc:oracle:thin:@" + ora.get("hostname", "") + ":" + ora.get("port", "") + ":"
					+ ora.get("database", ""), ora.get("username", ""), ora.get("password", ""));
		} catch (Exception e) {
			// Any failure here leaves the class unusable: every later test touching Databases gets
			// NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
		AppLogger.get();
		// On the root logger, the appender sees every event passed up to root, ERROR included,
		// with no layout applied.
		Logger.getRootLogger().addAppender(new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				LOG.add(event);
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}
		});
	}

	private Databases() {
	}

	/** Main with these options; returns what it logged, errors marked "ERROR ". */
	static List<String> run(String... args) {
		// Cleared first so the result holds only this run's events.
		LOG.clear();
		Main.main(args);
		List<String> log = new ArrayList<>();
		for (LoggingEvent event : LOG) {
			// Example: an ERROR event "x failed" becomes "ERROR x failed", while other levels keep
			// the bare message.
			log.add((Level.ERROR.equals(event.getLevel()) ? "ERROR " : "") + event.getRenderedMessage());
		}
		return log;
	}

	/** The shipped config.ini with the first match of regex replaced. */
	static Preferences settings(String regex, String replacement) throws Exception {
		// Read from the working directory, so tests must run from the project root. Only the first
		// match changes: with "port=\\d*", only the first port line in the file.
		String config = new String(Files.readAllBytes(Paths.get("config.ini")), "UTF-8");
		return new IniPreferences(new StringReader(config.replaceFirst(regex, replacement)));
	}

	/** The statements a run sent to create or change something, and its errors. */
	static List<String> changes(List<String> log) {
		List<String> changes = new ArrayList<>();
		for (String line : log) {
			// (?i) lets lower-case "create table" lines count, and (?s) lets a statement run over
			// several lines. The word must open the line, so "ERROR " lines match too.
			if (line.matches("(?is)(ERROR|CREATE|ALTER|GRANT|INSERT).*")) {
				changes.add(line);
			}
		}
		return changes;
	}

	static void execute(Connection conn, String... statements) {
		for (String sql : statements) {
			try (PreparedStatement ps = conn.prepareStatement(sql)) {
				ps.execute();
			} catch (Exception e) {
				// The failing statement becomes the message, so a broken fixture names itself.
				throw new IllegalStateException(sql, e);
			}
		}
	}

	/** The rows of a query, columns joined by "|", rows by ";". */
	static String rows(Connection conn, String query) {
		StringBuilder sb = new StringBuilder();
		try (PreparedStatement ps = conn.prepareStatement(query); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				if (sb.length() > 0)
					sb.append(";");
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					// A SQL NULL is appended as "null", as the tests expect, e.g. "EMAIL|null".
					sb.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(query, e);
		}
		return sb.toString();
	}

	/** A PostgreSQL shop in its own schema: sequence, two tables with keys, a foreign key, a unique constraint, a view, rows. */
	static void postgresShop(String schema) {
		String[] shop = {
			"DROP SCHEMA IF EXISTS %1$s CASCADE",
			"CREATE SCHEMA %1$s",
			"CREATE SEQUENCE %1$s.invoice_seq START WITH 100 INCREMENT BY 5 MINVALUE 10 MAXVALUE 100000",
			"CREATE TABLE %1$s.customers (id integer PRIMARY KEY, name varchar(50) NOT NULL DEFAULT 'anon', note text DEFAULT 'none',"
				+ " active boolean DEFAULT true, created date DEFAULT now(), email varchar(80) UNIQUE)",
			"CREATE TABLE %1$s.orders (id integer PRIMARY KEY, customer_id integer REFERENCES %1$s.customers (id), amount numeric(10,2))",
			"CREATE VIEW %1$s.customer_names AS SELECT id, name FROM %1$s.customers",
			"INSERT INTO %1$s.customers (id, name, note, active, email) VALUES (1, 'Ann', 'first', true, 'ann@x'), (2, 'Bob', 'second', false, 'bob@x')",
			"INSERT INTO %1$s.orders VALUES (1, 1, 12.50), (2, 2, 3.25)"
		};
		for (String sql : shop) {
			// Every %1$s takes the same schema; a literal % in a statement would have to be
			// written %%.
			execute(POSTGRES, String.format(sql, schema));
		}
		// what an earlier run of the tests left in the stand-in
		execute(ORACLE, "DROP SCHEMA IF EXISTS " + schema.toUpperCase() + " CASCADE");
	}

	/** The same shop written in Oracle, with a CLOB, a BLOB and a TIMESTAMP column. */
	static void oracleShop(String schema) {
		// Dropped first so a rerun starts from an empty user; the name is used as given, in upper
		// case.
		execute(ORACLE, "DROP SCHEMA IF EXISTS " + schema + " CASCADE");
		String[] shop = {
			"CREATE USER %1$s identified by %1$s",
			"CREATE SEQUENCE %1$s.INVOICE_SEQ START WITH 100 INCREMENT BY 5 MINVALUE 10 MAXVALUE 100000",
			"CREATE TABLE %1$s.CUSTOMERS (ID NUMBER(10,0) NOT NULL, NAME VARCHAR2(50) DEFAULT 'anon' NOT NULL, NOTE CLOB, PHOTO BLOB,"
				+ " SEEN TIMESTAMP, PRICE NUMBER(8,2) DEFAULT 0, EMAIL VARCHAR2(80),"
				+ " CONSTRAINT CUSTOMERS_PK PRIMARY KEY (ID), CONSTRAINT CUSTOMERS_EMAIL_UQ UNIQUE (EMAIL))",
			"CREATE TABLE %1$s.ORDERS (ID NUMBER(10,0) NOT NULL, CUSTOMER_ID NUMBER(10,0), CONSTRAINT ORDERS_PK PRIMARY KEY (ID),"
				+ " CONSTRAINT ORDERS_CUSTOMER_FK FOREIGN KEY (CUSTOMER_ID) REFERENCES %1$s.CUSTOMERS (ID))",
			"CREATE VIEW %1$s.CUSTOMER_NAMES AS SELECT ID, NAME FROM %1$s.CUSTOMERS",
			"INSERT INTO %1$s.CUSTOMERS (ID, NAME, NOTE, SEEN, PRICE, EMAIL) VALUES (1, 'Ann', 'first', TIMESTAMP '2026-01-02 03:04:05', 9.99, 'ann@x')",
			"INSERT INTO %1$s.ORDERS VALUES (1, 1)"
		};
		for (String sql : shop) {
			execute(ORACLE, String.format(sql, schema));
		}
		// The PostgreSQL copy is lower case, so a run into PostgreSQL starts with no such schema.
		execute(POSTGRES, "DROP SCHEMA IF EXISTS " + schema.toLowerCase() + " CASCADE");
	}
}
