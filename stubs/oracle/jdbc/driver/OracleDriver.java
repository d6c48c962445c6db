/*
 * Stand-in for Oracle Database and its JDBC driver: Oracle can't run on these machines.
 * It takes the name that OracleWork loads and hands the work to H2 in its Oracle mode, kept in
 * the file target/oracle/<database>, with Oracle's dictionary views (all_users, all_tables, ...)
 * over H2's INFORMATION_SCHEMA; a session finds unqualified names in its user's schema first.
 * Only on the test classpath, never in the program's jar.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OracleDriver implements Driver {

	private static final String URL_PREFIX = "jdbc:oracle:thin:@";
	// each commit written to the file at once, not by a background thread
	private static final String H2_URL = "jdbc:h2:file:./target/oracle/%s;MODE=Oracle;WRITE_DELAY=0";

	// In Oracle a user is its schema
	private static final Pattern CREATE_USER = Pattern.compile("(?is)CREATE\\s+USER\\s+(\\S+)\\s+identified\\s+by\\s+.*");
	// Nothing for H2 to do: account lock, tablespace quota, grants
	private static final Pattern NOTHING_TO_DO = Pattern.compile("(?is)(ALTER\\s+USER|GRANT)\\s+.*");

	private static final String USERS = "(SELECT USERNAME FROM PUBLIC.ALL_USERS)";
	private static final String[] DICTIONARY = {
		"CREATE VIEW IF NOT EXISTS PUBLIC.ALL_USERS AS SELECT SCHEMA_NAME USERNAME FROM INFORMATION_SCHEMA.SCHEMATA"
			+ " WHERE SCHEMA_NAME NOT IN ('INFORMATION_SCHEMA', 'PUBLIC')",
		"CREATE VIEW IF NOT EXISTS PUBLIC.ALL_TABLES AS SELECT TABLE_SCHEMA OWNER, TABLE_NAME FROM INFORMATION_SCHEMA.TABLES"
			+ " WHERE TABLE_TYPE = 'BASE TABLE' AND TABLE_SCHEMA IN " + USERS,
		"CREATE VIEW IF NOT EXISTS PUBLIC.ALL_VIEWS AS SELECT TABLE_SCHEMA OWNER, TABLE_NAME VIEW_NAME,"
			+ " REPLACE(VIEW_DEFINITION, '\"', '') TEXT FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA IN " + USERS,
		"CREATE VIEW IF NOT EXISTS PUBLIC.ALL_SEQUENCES AS SELECT SEQUENCE_SCHEMA SEQUENCE_OWNER, SEQUENCE_NAME,"
			+ " BASE_VALUE LAST_NUMBER, INCREMENT INCREMENT_BY, MAXIMUM_VALUE MAX_VALUE, MINIMUM_VALUE MIN_VALUE"
			+ " FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_SCHEMA IN " + USERS,
		"CREATE VIEW IF NOT EXISTS PUBLIC.ALL_TAB_COLUMNS AS SELECT TABLE_SCHEMA OWNER, TABLE_NAME, COLUMN_NAME,"
			+ " CASE WHEN DATA_TYPE = 'CHARACTER VARYING' THEN 'VARCHAR2' WHEN DATA_TYPE = 'CHARACTER' THEN 'CHAR'"
			+ " WHEN DATA_TYPE = 'CHARACTER LARGE OBJECT' THEN 'CLOB' WHEN DATA_TYPE = 'BINARY LARGE OBJECT' THEN 'BLOB'"
			+ " WHEN DATA_TYPE = 'TIMESTAMP' AND DATETIME_PRECISION = 0 OR DATA_TYPE = 'DATE' THEN 'DATE'"
			+ " WHEN DATA_TYPE = 'TIMESTAMP' THEN 'TIMESTAMP(' || DATETIME_PRECISION || ')'"
			+ " WHEN NUMERIC_PRECISION IS NOT NULL THEN 'NUMBER' ELSE DATA_TYPE END DATA_TYPE,"
			+ " CASE WHEN IS_NULLABLE = 'YES' THEN 'Y' ELSE 'N' END NULLABLE, COLUMN_DEFAULT DATA_DEFAULT,"
			+ " CASE WHEN DATA_TYPE LIKE '% LARGE OBJECT' THEN 4000 ELSE CHARACTER_MAXIMUM_LENGTH END DATA_LENGTH,"
			+ " CASE WHEN DATA_TYPE = 'NUMERIC' THEN NUMERIC_PRECISION END DATA_PRECISION,"
			+ " CASE WHEN DATA_TYPE = 'NUMERIC' THEN NUMERIC_SCALE END DATA_SCALE"
			+ " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA IN " + USERS,
		"CREATE VIEW IF NOT EXISTS PUBLIC.ALL_CONSTRAINTS AS SELECT T.TABLE_SCHEMA OWNER, T.TABLE_NAME, T.CONSTRAINT_NAME,"
			+ " CASE T.CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 'P' WHEN 'FOREIGN KEY' THEN 'R' WHEN 'UNIQUE' THEN 'U' ELSE 'C' END CONSTRAINT_TYPE,"
			+ " R.UNIQUE_CONSTRAINT_SCHEMA R_OWNER, R.UNIQUE_CONSTRAINT_NAME R_CONSTRAINT_NAME"
			+ " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS T LEFT JOIN INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS R"
			+ " ON R.CONSTRAINT_SCHEMA = T.CONSTRAINT_SCHEMA AND R.CONSTRAINT_NAME = T.CONSTRAINT_NAME",
		"CREATE VIEW IF NOT EXISTS PUBLIC.ALL_CONS_COLUMNS AS SELECT TABLE_SCHEMA OWNER, TABLE_NAME, CONSTRAINT_NAME, COLUMN_NAME"
			+ " FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE"
	};

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(URL_PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		// host:port:database
		String[] address = url.substring(URL_PREFIX.length()).split(":");
		// Host and port are ignored and only the last colon-separated part picks an H2 file, where
		// the Oracle thin driver opens a network session to that host and port.
		Connection h2 = org.h2.Driver.load().connect(String.format(H2_URL, address[address.length - 1]), info);
		try (Statement st = h2.createStatement()) {
			for (String sql : DICTIONARY) {
				st.execute(sql);
			}
			// as in Oracle, unqualified names are the session user's own objects first, then the dictionary's
			String user = info.getProperty("user").toUpperCase();
			st.execute("CREATE SCHEMA IF NOT EXISTS " + user);
			st.execute("SET SCHEMA " + user);
			st.execute("SET SCHEMA_SEARCH_PATH " + user + ", PUBLIC");
		}
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> {
					if ("prepareStatement".equals(method.getName())) {
						String sql = ((String) args[0]).trim();
						Matcher createUser = CREATE_USER.matcher(sql);
						if (createUser.matches()) {
							// CREATE USER becomes CREATE SCHEMA and its password is dropped, so no
							// account that can log in is made, unlike in Oracle.
							args[0] = "CREATE SCHEMA " + createUser.group(1);
						} else if (NOTHING_TO_DO.matcher(sql).matches()) {
							// GRANT and ALTER USER are never run: the returned statement answers
							// every call with 0, false or null, where Oracle would apply them.
							return nothingToDo();
						}
					}
					return invoke(method, h2, args);
				});
	}

	private static PreparedStatement nothingToDo() {
		return (PreparedStatement) Proxy.newProxyInstance(PreparedStatement.class.getClassLoader(),
				new Class<?>[] { PreparedStatement.class }, (proxy, method, args) -> {
					Class<?> type = method.getReturnType();
					return type == int.class ? 0 : type == boolean.class ? false : null;
				});
	}

	private static Object invoke(Method method, Object target, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		// A fixed version number, not the release number the Oracle driver reports.
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
