/*
 * Runs Main with -op against the Oracle shop from Databases.oracleShop, each test under its own
 * user name, and checks what appears in PostgreSQL through information_schema and pg_sequences.
 * Upper-case Oracle names are expected back in lower case, so OP_T is read as op_t and
 * CUSTOMERS_PK as customers_pk.
 */
package pl.norrenix.pg2oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.norrenix.pg2oracle.Databases.ORACLE;
import static pl.norrenix.pg2oracle.Databases.POSTGRES;
import static pl.norrenix.pg2oracle.Databases.changes;
import static pl.norrenix.pg2oracle.Databases.execute;
import static pl.norrenix.pg2oracle.Databases.oracleShop;
import static pl.norrenix.pg2oracle.Databases.rows;
import static pl.norrenix.pg2oracle.Databases.run;

import java.util.List;

import org.junit.Test;

public class OracleToPostgresTest {

	@Test
	public void usersBecomeSchemas() {
		oracleShop("OP_S");
		run("-op", "-s", "-ss:OP_S");
		assertEquals("op_s", rows(POSTGRES, "select schema_name from information_schema.schemata where schema_name = 'op_s'"));
	}

	@Test
	public void sequencesKeepTheirValues() {
		oracleShop("OP_SQ");
		run("-op", "-s", "-sq", "-ss:OP_SQ");
		assertEquals("invoice_seq|100|5|10|100000", rows(POSTGRES,
				"select sequencename, start_value, increment_by, min_value, max_value from pg_sequences where schemaname = 'op_sq'"));
	}

	@Test
	public void tablesConvertColumnTypes() {
		oracleShop("OP_T");
		run("-op", "-s", "-t", "-ss:OP_T");
		// Expected per column: NUMBER(10,0) as numeric 10,0, VARCHAR2(80) as character varying 80,
		// CLOB as text, BLOB as bytea and TIMESTAMP as timestamp without time zone; rows are
		// sorted by column_name.
		assertEquals("email|character varying|80|null|null;id|numeric|null|10|0;name|character varying|50|null|null;note|text|null|null|null;"
				+ "photo|bytea|null|null|null;price|numeric|null|8|2;seen|timestamp without time zone|null|null|null", rows(POSTGRES,
						"select column_name, data_type, character_maximum_length, numeric_precision, numeric_scale from information_schema.columns"
								+ " where table_schema = 'op_t' and table_name = 'customers' order by column_name"));
	}

	@Test
	public void dataCopiesClobAsText() {
		oracleShop("OP_D");
		run("-op", "-s", "-t", "-ss:OP_D");
		// Data is copied in a second run with -d alone, into the tables the first run made.
		List<String> log = run("-op", "-d", "-ss:OP_D");
		assertEquals("1|Ann|first|2026-01-02 03:04:05|9.99", rows(POSTGRES, "select id, name, note, seen, price from op_d.customers"));
		assertEquals("1|1", rows(POSTGRES, "select id, customer_id from op_d.orders"));
		// Databases.run starts each error message with "ERROR ", so this fails on any error logged
		// during the copy.
		assertTrue(log.toString(), log.stream().noneMatch(line -> line.startsWith("ERROR")));
	}

	@Test
	public void primaryKeys() {
		oracleShop("OP_P");
		run("-op", "-s", "-t", "-p", "-ss:OP_P");
		assertEquals("customers|customers_pk|id;orders|orders_pk|id", rows(POSTGRES, "select k.table_name, k.constraint_name, k.column_name"
				+ " from information_schema.key_column_usage k join information_schema.table_constraints c using (constraint_schema, constraint_name)"
				+ " where k.constraint_schema = 'op_p' and c.constraint_type = 'PRIMARY KEY' order by 1"));
	}

	@Test
	public void foreignKeysAndUniqueConstraints() {
		oracleShop("OP_C2"); // same constraint names in another schema
		oracleShop("OP_C");
		run("-op", "-s", "-t", "-p", "-c", "-ss:OP_C");
		// One row per constraint is expected, so the same names in OP_C2 must not be read into
		// op_c.
		assertEquals("customers|customers_email_uq|UNIQUE|email;orders|orders_customer_fk|FOREIGN KEY|customer_id", rows(POSTGRES,
				"select k.table_name, k.constraint_name, c.constraint_type, k.column_name from information_schema.key_column_usage k"
						+ " join information_schema.table_constraints c using (constraint_schema, constraint_name)"
						+ " where k.constraint_schema = 'op_c' and c.constraint_type <> 'PRIMARY KEY' order by 1"));
		// For a foreign key this view lists the referenced column, here customers.id.
		assertEquals("customers|id", rows(POSTGRES, "select table_name, column_name from information_schema.constraint_column_usage"
				+ " where constraint_schema = 'op_c' and constraint_name = 'orders_customer_fk'"));
	}

	@Test
	public void views() {
		oracleShop("OP_V");
		// -d is included because the view is checked for rows, and only customer 1 exists in the
		// Oracle shop.
		run("-op", "-s", "-t", "-d", "-v", "-ss:OP_V");
		assertEquals("1|Ann", rows(POSTGRES, "select id, name from op_v.customer_names"));
	}

	@Test
	public void sequenceUpdateAloneAltersExistingSequences() {
		oracleShop("OP_U");
		execute(POSTGRES, "CREATE SCHEMA op_u", "CREATE SEQUENCE op_u.invoice_seq START WITH 100");
		// Only the Oracle side has these settings, so the 7|20|5000 read below can come only from
		// -usq altering the existing op_u sequence.
		execute(ORACLE, "ALTER SEQUENCE OP_U.INVOICE_SEQ INCREMENT BY 7 MINVALUE 20 MAXVALUE 5000");
		run("-op", "-usq", "-ss:OP_U");
		assertEquals("7|20|5000", rows(POSTGRES, "select increment_by, min_value, max_value from pg_sequences where schemaname = 'op_u'"));
	}

	@Test
	public void rerunCreatesNothingTwice() {
		oracleShop("OP_R");
		String[] args = { "-op", "-s", "-sq", "-t", "-p", "-c", "-v", "-ss:OP_R" };
		// changes() keeps lines starting with ERROR, CREATE, ALTER, GRANT or INSERT in any case;
		// the first run must log 9 of them not counting errors, the second none at all, errors
		// included.
		assertEquals(9, changes(run(args)).stream().filter(line -> !line.startsWith("ERROR")).count());
		assertEquals("[]", changes(run(args)).toString());
	}
}
