/*
 * Runs Main with -po against the PostgreSQL shop from Databases.postgresShop, each test in its own
 * schema, and reads the result through Oracle's dictionary views. Lower-case PostgreSQL names are
 * expected in upper case, so po_s becomes user PO_S and customers_pkey CUSTOMERS_PKEY. One test
 * builds a Convert directly so it can pass edited settings.
 */
package pl.norrenix.pg2oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.norrenix.pg2oracle.Databases.ORACLE;
import static pl.norrenix.pg2oracle.Databases.POSTGRES;
import static pl.norrenix.pg2oracle.Databases.changes;
import static pl.norrenix.pg2oracle.Databases.execute;
import static pl.norrenix.pg2oracle.Databases.postgresShop;
import static pl.norrenix.pg2oracle.Databases.rows;
import static pl.norrenix.pg2oracle.Databases.run;
import static pl.norrenix.pg2oracle.Databases.settings;

import java.util.List;

import org.junit.Test;

import pl.norrenix.pg2oracle.work.Convert;
import pl.norrenix.pg2oracle.work.ConvertArgs;

public class PostgresToOracleTest {

	@Test
	public void schemasBecomeUsers() {
		postgresShop("po_s");
		run("-po", "-s", "-ss:po_s");
		assertEquals("PO_S", rows(ORACLE, "select username from all_users where username = 'PO_S'"));
	}

	@Test
	public void sequencesKeepTheirValues() {
		postgresShop("po_sq");
		run("-po", "-s", "-sq", "-ss:po_sq");
		// LAST_NUMBER is expected to equal invoice_seq's START WITH of 100.
		assertEquals("INVOICE_SEQ|100|5|10|100000", rows(ORACLE,
				"select sequence_name, last_number, increment_by, min_value, max_value from all_sequences where sequence_owner = 'PO_SQ'"));
	}

	@Test
	public void tablesAloneConvertColumnTypesAndDefaults() {
		postgresShop("po_t");
		// -s is not passed, so the Oracle user is made by hand for -t to create tables in.
		execute(ORACLE, "CREATE USER PO_T identified by PO_T");
		// A varchar longer than Oracle's VARCHAR2 limit, checked against 4000 below.
		execute(POSTGRES, "ALTER TABLE po_t.orders ADD COLUMN remark varchar(5000)");
		List<String> log = run("-po", "-t", "-ss:po_t");
		// Expected per column: boolean as NUMBER(1,0) with true becoming default 1, date DEFAULT
		// now() as DATE DEFAULT SYSDATE, integer as NUMBER with no precision, text as CLOB, and
		// NOT NULL on NAME as nullable N; defaults keep their quotes, as 'anon'.
		assertEquals("ACTIVE|NUMBER|1|0|1|Y;CREATED|DATE|null|null|SYSDATE|Y;EMAIL|VARCHAR2|null|null|null|Y;ID|NUMBER|null|null|null|N;"
				+ "NAME|VARCHAR2|null|null|'anon'|N;NOTE|CLOB|null|null|'none'|Y", rows(ORACLE,
						"select column_name, data_type, data_precision, data_scale, data_default, nullable from all_tab_columns"
								+ " where owner = 'PO_T' and table_name = 'CUSTOMERS' order by column_name"));
		assertEquals("50", rows(ORACLE, "select data_length from all_tab_columns where owner = 'PO_T' and column_name = 'NAME'"));
		// longer than Oracle's VARCHAR2 allows: its longest
		assertEquals("4000", rows(ORACLE, "select data_length from all_tab_columns where owner = 'PO_T' and column_name = 'REMARK'"));
		assertEquals("AMOUNT|NUMBER|10|2", rows(ORACLE, "select column_name, data_type, data_precision, data_scale from all_tab_columns"
				+ " where owner = 'PO_T' and table_name = 'ORDERS' and column_name = 'AMOUNT'"));
		// Every change line, errors included, must begin with lower-case "create table", so -t
		// alone sends nothing else.
		assertTrue(log.toString(), changes(log).stream().allMatch(line -> line.startsWith("create table")));
	}

	@Test
	public void aTextDefaultReplacedWithNothingKeepsEveryColumn() throws Exception {
		postgresShop("po_rd");
		ConvertArgs args = new ConvertArgs();
		args.setSchemas(true);
		args.setTables(true);
		args.setSchemaNames(new String[] { "po_rd" });
		// $0 puts back the matched "replaces_text_default=", so "non:" is added at the front of
		// that setting where it first occurs.
		new Convert(args, settings("replaces_text_default=", "$0non:")).postgresToOracle();
		// Expected: "non" removed from each text default, 'anon' to 'a' and 'none' to 'e', while 1
		// and SYSDATE stay and all six columns are still there.
		assertEquals("ACTIVE|1;CREATED|SYSDATE;EMAIL|null;ID|null;NAME|'a';NOTE|'e'", rows(ORACLE, "select column_name, data_default"
				+ " from all_tab_columns where owner = 'PO_RD' and table_name = 'CUSTOMERS' order by 1"));
	}

	@Test
	public void dataAloneCopiesEveryRow() {
		postgresShop("po_d");
		run("-po", "-s", "-t", "-ss:po_d");
		run("-po", "-d", "-ss:po_d");
		// Booleans arrive as 1 and 0, and numeric(10,2) keeps two decimals, as 12.50.
		assertEquals("1|Ann|first|1|ann@x;2|Bob|second|0|bob@x", rows(ORACLE, "select id, name, note, active, email from PO_D.CUSTOMERS order by id"));
		assertEquals("1|1|12.50;2|2|3.25", rows(ORACLE, "select id, customer_id, amount from PO_D.ORDERS order by id"));
	}

	@Test
	public void primaryKeys() {
		postgresShop("po_p");
		run("-po", "-s", "-t", "-ss:po_p");
		run("-po", "-p", "-ss:po_p");
		assertEquals("CUSTOMERS|CUSTOMERS_PKEY|ID;ORDERS|ORDERS_PKEY|ID", rows(ORACLE, "select c.table_name, c.constraint_name, k.column_name"
				+ " from all_constraints c join all_cons_columns k on k.owner = c.owner and k.constraint_name = c.constraint_name"
				+ " where c.owner = 'PO_P' and c.constraint_type = 'P' order by 1"));
	}

	@Test
	public void foreignKeysAndUniqueConstraints() {
		postgresShop("po_c");
		List<String> log = run("-po", "-s", "-t", "-p", "-c", "-ss:po_c");
		// PostgreSQL's generated names, customers_email_key and orders_customer_id_fkey, are
		// expected in upper case, with UNIQUE as U and the foreign key as R.
		assertEquals("CUSTOMERS|CUSTOMERS_EMAIL_KEY|U|EMAIL;ORDERS|ORDERS_CUSTOMER_ID_FKEY|R|CUSTOMER_ID", rows(ORACLE,
				"select c.table_name, c.constraint_name, c.constraint_type, k.column_name from all_constraints c join all_cons_columns k"
						+ " on k.owner = c.owner and k.constraint_name = c.constraint_name where c.owner = 'PO_C' and c.constraint_type <> 'P' order by 1"));
		// The foreign key must point at the primary key made by -p in the same run.
		assertEquals("CUSTOMERS_PKEY", rows(ORACLE, "select r_constraint_name from all_constraints where owner = 'PO_C' and constraint_type = 'R'"));
		assertTrue(log.toString(), log.contains("GRANT REFERENCES ON \"PO_C\".\"CUSTOMERS\" TO \"PO_C\""));
	}

	@Test
	public void views() {
		postgresShop("po_v");
		run("-po", "-s", "-t", "-d", "-v", "-ss:po_v");
		assertEquals("1|Ann;2|Bob", rows(ORACLE, "select id, name from PO_V.CUSTOMER_NAMES order by id"));
	}

	@Test
	public void sequenceUpdateAloneAltersExistingSequences() {
		postgresShop("po_u");
		execute(ORACLE, "CREATE USER PO_U identified by PO_U", "CREATE SEQUENCE PO_U.INVOICE_SEQ START WITH 100");
		execute(POSTGRES, "ALTER SEQUENCE po_u.invoice_seq INCREMENT BY 7 MINVALUE 20 MAXVALUE 5000");
		run("-po", "-usq", "-ss:po_u");
		assertEquals("7|20|5000", rows(ORACLE, "select increment_by, min_value, max_value from all_sequences where sequence_owner = 'PO_U'"));
	}

	@Test
	public void allCopiesEveryPartAndPublicGoesToPublicUser() {
		postgresShop("po_a");
		// Objects in public are dropped first because postgresShop only clears its own schema;
		// CASCADE also removes the po_a_labels view left by an earlier run.
		execute(POSTGRES, "DROP TABLE IF EXISTS public.po_a_plain, public.po_a_langs CASCADE",
				"CREATE TABLE public.po_a_langs (code varchar(5) PRIMARY KEY, label varchar(20))",
				"CREATE TABLE public.po_a_plain (id integer PRIMARY KEY, label varchar(20), lang varchar(5) REFERENCES po_a_langs (code))",
				"CREATE VIEW public.po_a_labels AS SELECT p.id, l.label FROM po_a_plain p JOIN po_a_langs l ON l.code = p.lang",
				"INSERT INTO public.po_a_langs VALUES ('pl', 'polski')", "INSERT INTO public.po_a_plain VALUES (1, 'one', 'pl')");
		// The checks below expect public's tables under SYS, so leftovers from an earlier run are
		// removed there.
		execute(ORACLE, "DROP TABLE IF EXISTS SYS.PO_A_PLAIN, SYS.PO_A_LANGS CASCADE");
		// -st names tables across both schemas given to -ss, so of public's tables only these two
		// are converted.
		List<String> log = run("-po", "-a", "-ss:po_a,public", "-st:customers,orders,po_a_plain,po_a_langs");
		assertTrue(log.toString(), log.stream().noneMatch(line -> line.startsWith("ERROR")));
		assertEquals("PO_A", rows(ORACLE, "select username from all_users where username = 'PO_A'"));
		assertEquals("INVOICE_SEQ", rows(ORACLE, "select sequence_name from all_sequences where sequence_owner = 'PO_A'"));
		assertEquals("2|2", rows(ORACLE, "select (select count(*) from PO_A.CUSTOMERS), (select count(*) from PO_A.ORDERS)"));
		// Two primary keys, one foreign key and one unique constraint, sorted by type letter.
		assertEquals("P;P;R;U", rows(ORACLE, "select constraint_type from all_constraints where owner = 'PO_A' order by 1"));
		assertEquals("CUSTOMER_NAMES", rows(ORACLE, "select view_name from all_views where owner = 'PO_A'"));
		assertEquals("1|one", rows(ORACLE, "select id, label from SYS.PO_A_PLAIN"));
		// The foreign key between the two public tables is expected to stay within SYS.
		assertEquals("SYS|PO_A_LANGS_PKEY", rows(ORACLE, "select r_owner, r_constraint_name from all_constraints"
				+ " where owner = 'SYS' and table_name = 'PO_A_PLAIN' and constraint_type = 'R'"));
		assertEquals("1|polski", rows(ORACLE, "select id, label from SYS.PO_A_LABELS"));
	}

	@Test
	public void chosenSchemasAndTablesOnly() {
		postgresShop("po_st");
		postgresShop("po_other");
		// po_other exists but is not named, and -st:orders leaves customers out.
		run("-po", "-s", "-t", "-ss:po_st", "-st:orders");
		assertEquals("PO_ST", rows(ORACLE, "select username from all_users where username in ('PO_ST', 'PO_OTHER')"));
		assertEquals("ORDERS", rows(ORACLE, "select table_name from all_tables where owner = 'PO_ST'"));
	}

	@Test
	public void rerunCreatesNothingTwice() {
		postgresShop("po_r");
		String[] args = { "-po", "-s", "-sq", "-t", "-p", "-c", "-v", "-ss:po_r" };
		// The first run must log 12 change lines, errors counted, and the second none.
		assertEquals(12, changes(run(args)).size());
		assertEquals("[]", changes(run(args)).toString());
	}
}
