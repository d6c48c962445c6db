/*
 * Reads a PostgreSQL database's structure (schemas, sequences, tables, views, columns and
 * constraints) from the information_schema and pg_catalog views, streams table rows out, and runs
 * DDL and single-row inserts against it. One JDBC connection is opened in the constructor with
 * auto-commit off, and every method that touches the database shares it. Each write builds one
 * statement, commits right after running it, and rolls back on failure, so each statement stands
 * alone. Readers log errors and return what they gathered so far, usually an empty list or false,
 * rather than throwing. Constraint reading chains queries: one query lists the constraints, then
 * each row triggers a key-column query and a referenced-column query.
 */
package pl.norrenix.pg2oracle.work.postgresql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.postgresql.util.PGobject;

import pl.norrenix.pg2oracle.AppLogger;
import pl.norrenix.pg2oracle.work.AbstractDatabaseWork;
import pl.norrenix.pg2oracle.work.ColumnData;
import pl.norrenix.pg2oracle.work.ColumnDescription;
import pl.norrenix.pg2oracle.work.ConstraintDescription;
import pl.norrenix.pg2oracle.work.ConstraintReference;
import pl.norrenix.pg2oracle.work.DatabaseType;
import pl.norrenix.pg2oracle.work.IDataAsync;
import pl.norrenix.pg2oracle.work.IDatabase;
import pl.norrenix.pg2oracle.work.SequenceDescription;
import pl.norrenix.pg2oracle.work.TableDescription;
import pl.norrenix.pg2oracle.work.TriggerDescription;
import pl.norrenix.pg2oracle.work.ViewDescription;
import pl.norrenix.pg2oracle.work.util.ConstraintUtil;

public final class PostgresWork extends AbstractDatabaseWork implements IDatabase {

	/**
	 * Set only in the constructor, which throws if the connection cannot be opened, so a
	 * constructed instance always holds one open connection.
	 */
	private Connection conn = null;

	public PostgresWork(Preferences pref) {
		super(pref);

		try {

			// Loads the driver class so that DriverManager has it registered before the connection
			// is requested.
			Class.forName("org.postgresql.Driver");
			String hostname = pref.get("hostname", "127.0.0.1");
			String port = pref.get("port", "5432");
			String database = pref.get("database", "");
			String username = pref.get("username", "postgres");
			String password = pref.get("password", "");
			conn = DriverManager.getConnection("jdbc:postgresql://" + hostname + ":" + port + "/" + database, username, password);
			// With auto-commit off, changes take effect only at the explicit commit in each write
			// method.
			conn.setAutoCommit(false);

		} catch (Exception e) {
			AppLogger.get().error(e);
			// Any setup failure is logged and then rethrown unchecked, so no instance exists
			// without a connection.
			throw new IllegalStateException(e);
		}

	}

	@Override
	public Connection getInstance() {
		// Callers get the shared connection itself, so anything they run joins the same open
		// transaction.
		return conn;
	}

	@Override
	public List<String> getSchemas(String... schemas) {
		List<String> schemaNameList = new ArrayList<String>();

		PreparedStatement ps = null;
		ResultSet rs = null;

		// Drops information_schema and every schema matching the regex ^pg_, so pg_catalog and
		// pg_toast are excluded while public is kept.
		String query = "select schema_name from information_schema.schemata where schema_name <> 'information_schema' and schema_name !~ E'^pg_'";

		try {
			ps = conn.prepareStatement(query);
			rs = ps.executeQuery();
			while (rs.next()) {
				String s = rs.getString(1);
				// Keeps a schema only when hasNameAdding accepts it against the requested names.
				if (hasNameAdding(s, schemas)) {
					schemaNameList.add(s);
				}
			}
		} catch (Exception e) {
			AppLogger.get().error(query, e);
		} finally {
			close(ps, rs);
		}

		return schemaNameList;
	}

	@Override
	public boolean isSchema(String schemaName) {

		PreparedStatement ps = null;
		ResultSet rs = null;

		String query = "select schema_name from information_schema.schemata where schema_name = ?";

		try {

			// PUBLIC is reported as present without a query.
			if (PUBLIC.equals(schemaName)) {
				return true;
			}

			ps = conn.prepareStatement(query);
			// Lower-cased because PostgreSQL folds unquoted identifiers to lower case, so "SALES"
			// matches the schema sales.
			ps.setString(1, schemaName.toLowerCase());
			rs = ps.executeQuery();
			if (rs.next())
				return true;

		} catch (Exception e) {
			AppLogger.get().error(query, e);
		} finally {
			close(ps, rs);
		}

		// Also reached when the query fails, so an error reads as "schema absent".
		return false;
	}

	@Override
	public void createSchema(String schemaName) {
		PreparedStatement ps = null;

		String query = null;

		try {

			// No statement is issued for PUBLIC, and nothing is committed.
			if (PUBLIC.equals(schemaName)) {
				return;
			}

			StringBuilder sb = new StringBuilder();
			sb.append("CREATE SCHEMA ");
			// The name is appended unquoted, so PostgreSQL folds it to lower case when it creates
			// the schema.
			sb.append(schemaName);

			query = sb.toString();

			ps = conn.prepareStatement(query);
			ps.executeUpdate();

			AppLogger.get().info(query);
			conn.commit();
		} catch (Exception e) {
			AppLogger.get().error(query, e);
			try {
				// In PostgreSQL, a failed statement leaves the transaction aborted and later
				// commands fail until it ends, so this rollback keeps the shared connection
				// usable.
				conn.rollback();
			} catch (Exception ee) {
				AppLogger.get().error(ee);
			}
		} finally {
			close(ps);
		}
	}

	@Override
	public SequenceDescription getSequence(String schemaName, String sequenceName) {

		PreparedStatement ps = null;
		ResultSet rs = null;

		// The names are set up front, so the caller gets an object even when no row matches or the
		// query fails; its numeric fields then keep their initial values.
		SequenceDescription sequence = new SequenceDescription();
		sequence.setSchemaName(schemaName);
		sequence.setName(sequenceName);

		String query = prepareSequenceQuery(schemaName, sequenceName);

		try {

			ps = conn.prepareStatement(query);
			rs = ps.executeQuery();
			if (rs.next()) {
				// The column indexes follow the select list in prepareSequenceQuery: last_value,
				// start_value, increment_by, max_value, min_value. If last_value is SQL NULL,
				// getLong returns 0.
				sequence.setValueLast(rs.getLong(1));
				sequence.setValueStart(rs.getLong(2));
				sequence.setIncrementBy(rs.getLong(3));
				sequence.setValueMax(rs.getLong(4));
				sequence.setValueMin(rs.getLong(5));
			}

		} catch (Exception e) {
			AppLogger.get().error(query, e);
		} finally {
			close(ps, rs);
		}

		return sequence;

	}

	@Override
	public List<String> getSequences(String schemaName) {

		List<String> sequenceList = new ArrayList<String>();

		PreparedStatement ps = null;
		ResultSet rs = null;

		String query = "select sequence_name from information_schema.sequences where sequence_schema=?";

		try {

			ps = conn.prepareStatement(query);
			// The schema name is bound as given here, while isSequence lower-cases its arguments.
			ps.setString(1, schemaName);
			rs = ps.executeQuery();

			while (rs.next()) {
				String sequenceName = rs.getString(1);
				sequenceList.add(sequenceName);
			}

		} catch (Exception e) {
			AppLogger.get().error(query, e);
		} finally {
			close(ps, rs);
		}

		return sequenceList;
	}

	@Override
	public boolean isSequence(String schemaName, String sequenceName) {

		PreparedStatement ps = null;
		ResultSet rs = null;

		String query = "select sequence_name from information_schema.sequences where sequence_schema=? and sequence_name = ?";

		try {

			ps = conn.prepareStatement(query);
			ps.setString(1, schemaName.toLowerCase());
			ps.setString(2, sequenceName.toLowerCase());
			rs = ps.executeQuery();

			if (rs.next())
				return true;

		} catch (Exception e) {
			AppLogger.get().error(query, e);
		} finally {
			close(ps, rs);
		}

		return false;

	}

	@Override
	public void createSequence(SequenceDescription sequence) {

		PreparedStatement ps = null;

		String query = null;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("CREATE ");
			// With prepareSequence, this gives e.g. CREATE SEQUENCE <name> INCREMENT BY 1 MINVALUE
			// 1 MAXVALUE 100 START WITH 1.
			sb.append(prepareSequence(sequence));

			query = sb.toString();
			ps = conn.prepareStatement(query);
			ps.executeUpdate();

			AppLogger.get().info(query);
			conn.commit();
		} catch (Exception e) {
			AppLogger.get().error(query, e);
			try {
				conn.rollback();
			} catch (Exception ee) {
				AppLogger.get().error(ee);
			}
		} finally {
			close(ps);
		}

	}

	@Override
	public void updateSequence(SequenceDescription sequence) {

		PreparedStatement ps = null;

		String query = null;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("ALTER ");
			// Reuses the CREATE body. In ALTER SEQUENCE, START WITH only changes the recorded
			// start value, not the current value.
			sb.append(prepareSequence(sequence));

			query = sb.toString();
			ps = conn.prepareStatement(query);
			ps.executeUpdate();

			AppLogger.get().info(query);
			conn.commit();
		} catch (Exception e) {
			AppLogger.get().error(query, e);
			try {
				conn.rollback();
			} catch (Exception ee) {
				AppLogger.get().error(ee);
			}
		} finally {
			close(ps);
		}
	}

	@Override
	public List<TableDescription> getTables(String schemaName, String... tables) {
		List<TableDescription> tableList = new ArrayList<TableDescription>();

		PreparedStatement ps = null;
		ResultSet rs = null;

		String query = "select tablename from pg_tables where schemaname=?";

		try {

			ps = conn.prepareStatement(query);
			ps.setString(1, schemaName);
			rs = ps.executeQuery();
			while (rs.next()) {
				String tableName = rs.getString(1);
				// Only names that hasNameAdding accepts against the requested tables become
				// descriptions.
				if (hasNameAdding(tableName, tables)) {
					TableDescription table = newTable(schemaName, tableName);
					tableList.add(table);
				}
			}

		} catch (Exception e) {
			AppLogger.get().error(query, e);
		} finally {
			close(ps, rs);
		}

		return tableList;
	}

	@Override
	public boolean isTable(String schemaName, String tableName) {

		PreparedStatement ps = null;
		ResultSet rs = null;

		String query = "select tablename from pg_tables where schemaname=? and tablename = ?";

		try {
			ps = conn.prepareStatement(query);
			ps.setString(1, schemaName.toLowerCase());
			ps.setString(2, tableName.toLowerCase());
			rs = ps.executeQuery();
			if (rs.next())
				return true;

		} catch (Exception e) {
			AppLogger.get().error(query, e);
		} finally {
			close(ps, rs);
		}

		return false;
	}

	@Override
	public void createTable(TableDescription table) {

		PreparedStatement ps = null;

		String query = null;

		try {

			String tableName = prepareTableName(table);
			// The column list is built before any SQL runs, so an error from it also goes through
			// the rollback path.
			String columnsDescription = prepareColumnsDescription(table);

			StringBuilder sb = new StringBuilder();
			sb.append("create table ");
			sb.append(tableName);
			sb.append(" (");
			sb.append(columnsDescription);
			// Gives "create table <name> (<columns>)", with both parts coming from the base-class
			// helpers.
			sb.append(")");

			query = sb.toString();
			ps = conn.prepareStatement(query);
			ps.executeUpdate();

			AppLogger.get().info(query);
			conn.commit();
		} catch (Exception e) {
			AppLogger.get().error(query, e);
			try {
				conn.rollback();
			} catch (Exception ee) {
				AppLogger.get().error(ee);
			}
		} finally {
			close(ps);
		}

	}

	@Override
	public List<ViewDescription> getViews(String schemaName) {

		List<ViewDescription> viewList = new ArrayList<ViewDescription>();

		PreparedStatement ps = null;
		ResultSet rs = null;

		String query = "select table_name,view_definition from information_schema.views where table_schema=?";

		try {

			ps = conn.prepareStatement(query);
			ps.setString(1, schemaName);
			rs = ps.executeQuery();

			while (rs.next()) {
				// Column 1 is the view name and column 2 is its stored definition text.
				ViewDescription view = newView(schemaName, rs.getString(1), rs.getString(2));
				viewList.add(view);
			}

		} catch (Exception e) {
			AppLogger.get().error(query, e);
		} finally {
			close(ps, rs);
		}

		return viewList;
	}

	@Override
	public boolean isView(String schemaName, String viewName) {

		PreparedStatement ps = null;
		ResultSet rs = null;

		String query = "select table_name from information_schema.views where table_schema=? and table_name = ?";

		try {
			ps = conn.prepareStatement(query);
			ps.setString(1, schemaName.toLowerCase());
			ps.setString(2, viewName.toLowerCase());
			rs = ps.executeQuery();
			if (rs.next())
				return true;

		} catch (Exception e) {
			AppLogger.get().error(query, e);
		} finally {
			close(ps, rs);
		}

		return false;
	}

	@Override
	public void createView(ViewDescription view) {

		PreparedStatement ps = null;

		String query = null;

		try {

			String viewName = prepareViewName(view);

			StringBuilder sb = new StringBuilder();
			// "or replace" makes rerunning over an existing view replace it instead of failing.
			sb.append("create or replace view ");
			sb.append(viewName);
			sb.append(" as ");
			// The definition is appended as received after "as", so it has to be a complete query.
			sb.append(view.getDefinition());

			query = sb.toString();
			ps = conn.prepareStatement(query);
			ps.executeUpdate();

			AppLogger.get().info(query);
			conn.commit();
		} catch (Exception e) {
			AppLogger.get().error(query, e);
			try {
				conn.rollback();
			} catch (Exception ee) {
				AppLogger.get().error(ee);
			}
		} finally {
			close(ps);
		}

	}

	@Override
	public void getDataAsync(TableDescription table, IDataAsync dataAsync) {
		PreparedStatement ps = null;
		ResultSet rs = null;

		String query = null;

		try {

			query = prepareSelectQuery(table);

			ps = conn.prepareStatement(query);
			rs = ps.executeQuery();

			// Each fetched row is converted and passed to the callback before the next row is
			// read, so the callback sees rows one at a time in result order.
			while (rs.next()) {
				List<ColumnDescription> columnList = table.getColumnList();
				dataAsync.insertData(table, prepareColumnDataList(rs, columnList));
			}

		} catch (Exception e) {
			AppLogger.get().error(query, e);
		} finally {
			close(ps, rs);
		}
	}

	@Override
	public void insertData(TableDescription table, List<ColumnData> dataList) {

		PreparedStatement ps = null;

		String query = null;

		try {

			query = prepareInsertQuery(table);

			// preparedStatementQuery binds the values of dataList to the insert's placeholders.
			ps = preparedStatementQuery(query, dataList);

			ps.executeUpdate();

			AppLogger.get().info(query);
			// Each row gets its own commit, so a failing row is rolled back alone and earlier rows
			// stay.
			conn.commit();
		} catch (Exception e) {
			AppLogger.get().error(query, e);
			try {
				conn.rollback();
			} catch (Exception ee) {
				AppLogger.get().error(ee);
			}
		} finally {
			close(ps);
		}

	}

	@Override
	public List<ConstraintDescription> getPrimaryKeys(String schemaName, String tableName) {
		// The first placeholder, compared with "=", restricts the result to primary keys. The
		// sibling query uses "<>" to return every other constraint type.
		String query = "select constraint_schema, table_name, constraint_name,constraint_type from information_schema.table_constraints where constraint_type = ? and constraint_schema = ? and table_name=?";
		return getConstraints(schemaName, tableName, query);
	}

	@Override
	public List<ConstraintDescription> getConstraints(String schemaName, String tableName) {
		String query = "select constraint_schema, table_name, constraint_name,constraint_type from information_schema.table_constraints where constraint_type <> ? and constraint_schema = ? and table_name=?";
		return getConstraints(schemaName, tableName, query);
	}

	@Override
	public boolean isConstraint(String schemaName, String tableName, String constraintName) {

		PreparedStatement ps = null;
		ResultSet rs = null;

		String query = "select constraint_name from information_schema.table_constraints where constraint_schema = ? and table_name=? and constraint_name = ?";

		try {
			ps = conn.prepareStatement(query);
			ps.setString(1, schemaName.toLowerCase());
			ps.setString(2, tableName.toLowerCase());
			ps.setString(3, constraintName.toLowerCase());
			rs = ps.executeQuery();
			if (rs.next())
				return true;

		} catch (Exception e) {
			AppLogger.get().error(query, e);
		} finally {
			close(ps, rs);
		}

		return false;
	}

	@Override
	public void createConstraint(ConstraintDescription constraint) {
		PreparedStatement ps = null;

		String query = null;

		try {

			query = prepareConstraintDescription(constraint);

			// An empty statement means there is nothing to create, so the method returns without
			// running or committing anything.
			if (isEmpty(query)) {
				return;
			}

			ps = conn.prepareStatement(query);
			ps.executeUpdate();

			AppLogger.get().info(query);
			conn.commit();
		} catch (Exception e) {
			AppLogger.get().error(query, e);
			try {
				conn.rollback();
			} catch (Exception ee) {
				AppLogger.get().error(ee);
			}
		} finally {
			close(ps);
		}
	}

	@Override
	public void addConstraintReferencesGrants(ConstraintDescription constraint) {
		List<ConstraintReference> referenceList = constraint.getReferenceList();

		// A null reference list is skipped. Otherwise each reference gets its own statement and
		// commit through addConstraintReferencesGrant.
		if (referenceList != null) {
			for (ConstraintReference reference : referenceList) {
				addConstraintReferencesGrant(reference, constraint.getSchemaName());
			}
		}

	}

	@Override
	public List<TriggerDescription> getTriggers(String schemaName) {
		return new ArrayList<TriggerDescription>();
	}

	@Override
	public boolean isTrigger(String schemaName, String name) {
		return false;
	}

	@Override
	public void createTrigger(TriggerDescription trigger) {
	}

	@Override
	protected Object prepareDataObject(Object object) {

		// Driver-specific PGobject values are turned into their string form, so the receiving side
		// gets plain text instead of a PostgreSQL type.
		if (object instanceof PGobject) {
			return String.valueOf(object);
		}

		return object;
	}

	@Override
	protected DatabaseType getDatabaseType() {
		return DatabaseType.POSTGRES;
	}

	@Override
	protected List<ColumnDescription> getColumns(String schemaName, String tableName) {
		List<ColumnDescription> columnList = new ArrayList<ColumnDescription>();

		PreparedStatement ps = null;
		ResultSet rs = null;

		// The seven columns are read in this order when each row is turned into a
		// ColumnDescription.
		String query = "select column_name, data_type, is_nullable, column_default, character_maximum_length,numeric_precision,numeric_scale from information_schema.columns where table_schema=? and table_name=?";

		try {

			ps = conn.prepareStatement(query);
			ps.setString(1, schemaName);
			ps.setString(2, tableName);
			rs = ps.executeQuery();

			// Each result row becomes one ColumnDescription, in the order the view returns them.
			while (rs.next()) {
				columnList.add(prepareNewColumnDescription(rs));
			}

		} catch (Exception e) {
			AppLogger.get().error(query, e);
		} finally {
			close(ps, rs);
		}

		return columnList;
	}

	private String prepareSequenceQuery(String schemaName, String sequenceName) {
		StringBuilder sb = new StringBuilder();
		// The names are embedded as quoted literals rather than bound, so they must match the
		// stored names exactly, including case.
		sb.append("select last_value,start_value,increment_by,max_value,min_value from pg_sequences where schemaname = '");
		sb.append(schemaName);
		sb.append("' and sequencename = '");
		sb.append(sequenceName);
		sb.append("'");
		return sb.toString();
	}

	/**
	 * Builds the text shared by CREATE and ALTER, starting at SEQUENCE. The numbers come straight
	 * from the description, so a start value outside MINVALUE..MAXVALUE makes the statement fail.
	 */
	private String prepareSequence(SequenceDescription sequence) {
		StringBuilder sb = new StringBuilder();
		sb.append("SEQUENCE ");
		sb.append(prepareSequenceName(sequence.getSchemaName(), sequence.getName()));
		sb.append(" INCREMENT BY ");
		sb.append(sequence.getIncrementBy());
		sb.append(" MINVALUE ");
		sb.append(sequence.getValueMin());
		sb.append(" MAXVALUE ");
		sb.append(sequence.getValueMax());
		sb.append(" START WITH ");
		sb.append(sequence.getValueStart());
		return sb.toString();
	}

	private void addConstraintReferencesGrant(ConstraintReference reference, String schemaName) {
		PreparedStatement ps = null;
		String query = null;

		try {

			// The statement text comes from prepareConstraintReferences. An empty result means no
			// grant is needed for this reference.
			query = prepareConstraintReferences(reference, schemaName);

			if (isEmpty(query)) {
				return;
			}

			ps = conn.prepareStatement(query);
			ps.executeUpdate();

			AppLogger.get().info(query);
			conn.commit();

		} catch (Exception e) {
			AppLogger.get().error(query, e);
			try {
				conn.rollback();
			} catch (Exception ee) {
				AppLogger.get().error(ee);
			}
		} finally {
			close(ps);
		}

	}

	/**
	 * Shared by the primary-key and other-constraint readers. Only the query differs, and its
	 * three placeholders are always the constraint type, the schema and the table.
	 */
	private List<ConstraintDescription> getConstraints(String schemaName, String tableName, String query) {
		List<ConstraintDescription> constraintList = new ArrayList<ConstraintDescription>();

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			ps = conn.prepareStatement(query);
			// first parameter is the primary key constraint type the query compares against
			ps.setString(1, ConstraintUtil.getPrimaryKey(getDatabaseType()));
			ps.setString(2, schemaName);
			ps.setString(3, tableName);
			rs = ps.executeQuery();

			while (rs.next()) {
				// For each constraint row, two more queries run on the same connection while this
				// result set is open. Three constraints therefore cost 1 + 3 × 2 = 7 queries.
				ConstraintDescription newConstraint = prepareNewConstraintDescription(rs);

				String constraintName = newConstraint.getName();

				newConstraint.setKeyList(getConstraintKeys(schemaName, tableName, constraintName));
				newConstraint.setReferenceList(getConstraintReferences(schemaName, constraintName));

				constraintList.add(newConstraint);
			}

		} catch (Exception e) {
			AppLogger.get().error(query, e);
		} finally {
			close(ps, rs);
		}

		return constraintList;
	}

	private List<String> getConstraintKeys(String schemaName, String tableName, String constraintName) {
		List<String> constraintColumnList = new ArrayList<String>();

		PreparedStatement ps = null;
		ResultSet rs = null;

		// key_column_usage lists only columns of unique, primary key and foreign key constraints,
		// so other constraint types get an empty key list.
		String query = "select column_name from information_schema.key_column_usage where constraint_schema = ? and table_name=? and constraint_name=?";

		try {

			ps = conn.prepareStatement(query);
			ps.setString(1, schemaName);
			ps.setString(2, tableName);
			ps.setString(3, constraintName);
			rs = ps.executeQuery();

			while (rs.next()) {
				constraintColumnList.add(rs.getString(1));
			}

		} catch (Exception e) {
			AppLogger.get().error(query, e);
		} finally {
			close(ps, rs);
		}

		return constraintColumnList;
	}

	private List<ConstraintReference> getConstraintReferences(String schemaName, String constraintName) {
		List<ConstraintReference> constraintReferenceList = new ArrayList<ConstraintReference>();

		PreparedStatement ps = null;
		ResultSet rs = null;

		// For a foreign key, these rows name the columns of the referenced table. For a primary
		// key or unique constraint, they name the table's own columns.
		String query = "select table_schema, table_name, column_name from information_schema.constraint_column_usage where constraint_schema = ? and constraint_name=?";

		try {

			ps = conn.prepareStatement(query);
			ps.setString(1, schemaName);
			ps.setString(2, constraintName);
			rs = ps.executeQuery();

			while (rs.next()) {
				// Each row becomes one reference, so a constraint over two columns yields two
				// references.
				ConstraintReference reference = new ConstraintReference();
				reference.setSchemaName(rs.getString(1));
				reference.setTableName(rs.getString(2));
				reference.setColumnName(rs.getString(3));
				constraintReferenceList.add(reference);
			}

		} catch (Exception e) {
			AppLogger.get().error(query, e);
		} finally {
			close(ps, rs);
		}

		return constraintReferenceList;
	}

}
