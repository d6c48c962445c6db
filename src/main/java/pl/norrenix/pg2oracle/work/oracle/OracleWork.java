/*
 * Oracle side of a database migration. The constructor opens one JDBC thin connection from stored
 * preferences, with auto-commit off, and every method shares it. Read methods query the all_*
 * dictionary views for users, sequences, tables, views, columns and constraints, and build
 * description objects through helpers inherited from AbstractDatabaseWork. Write methods run one
 * statement built by the prepare* helpers, then commit; on failure they log and roll back instead
 * of throwing. Names are uppercased before binding because Oracle stores unquoted identifiers in
 * uppercase, and the inherited PUBLIC name is mapped to the configured public user in most
 * lookups.
 */
package pl.norrenix.pg2oracle.work.oracle;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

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

public final class OracleWork extends AbstractDatabaseWork implements IDatabase {

	/**
	 * Single connection used by every query and statement in this class; because auto-commit is
	 * off, each write method must commit or roll back itself.
	 */
	private Connection conn;

	/**
	 * Owner substituted for the inherited PUBLIC schema name in existence checks and when building
	 * qualified object names.
	 */
	private String publicUser;

	/**
	 * Loads the Oracle driver and connects using preferences, with defaults for any missing key.
	 * Any failure is logged and rethrown as IllegalStateException, so an instance is never created
	 * without a connection.
	 */
	public OracleWork(Preferences pref) {
		super(pref);
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");

			String hostname = pref.get("hostname", "127.0.0.1");
			String port = pref.get("port", "1521");
			String database = pref.get("database", "XE");
			String username = pref.get("username", "sys");
			String password = pref.get("password", "");

			this.publicUser = pref.get("publicuser", "sys");

			this.conn = DriverManager.getConnection("jdbc:oracle:thin:@" + hostname + ":" + port + ":" + database,
					username, password);
			// Turned off so each write method decides when to commit and can roll back on failure.
			this.conn.setAutoCommit(false);
		} catch (Exception e) {
			AppLogger.get().error(e);
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Connection getInstance() {
		// Returns the live shared connection, not a copy; callers work inside the same uncommitted
		// transaction.
		return this.conn;
	}

	@Override
	public List<String> getSchemas(String... schemas) {
		// Lists every database user as a schema name and keeps those that hasNameAdding accepts
		// for the given names. On a query error it logs and returns the names gathered so far.
		List<String> schemaList = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = "select username from all_users";
		try {
			ps = this.conn.prepareStatement(query);
			rs = ps.executeQuery();

			while (rs.next()) {
				String schemaName = rs.getString(1);
				if (hasNameAdding(schemaName, schemas)) {
					schemaList.add(schemaName);
				}
			}
		} catch (Exception e) {
			AppLogger.get().error(query, e);
		} finally {
			close(ps, rs);
		}
		return schemaList;
	}

	@Override
	public boolean isSchema(String schemaName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = "select username from all_users where username = ?";
		try {
			// PUBLIC is accepted without a query, so it always counts as existing.
			if (PUBLIC.equals(schemaName)) {
				return true;
			}

			ps = this.conn.prepareStatement(query);
			// Uppercased so a lowercase source name such as "sales" matches the dictionary entry
			// SALES.
			ps.setString(1, schemaName.toUpperCase());
			rs = ps.executeQuery();

			if (rs.next()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			AppLogger.get().error(query, e);
		} finally {
			close(ps, rs);
		}
		// Reached only after an exception, so a failed lookup reads as "schema absent".
		return false;
	}

	@Override
	public void createSchema(String schemaName) {
		PreparedStatement ps = null;
		String query = null;
		try {
			// PUBLIC maps to an existing user, so nothing is created for it.
			if (PUBLIC.equals(schemaName)) {
				return;
			}

			// In Oracle a schema is a user. The steps below create the user with a password equal
			// to its name, lock the account, then grant unlimited tablespace so tables can be
			// created in it.
			schemaName = schemaName.toUpperCase();

			query = prepareCreateUser(schemaName);
			AppLogger.get().info(query);
			ps = this.conn.prepareStatement(query);
			ps.executeUpdate();

			query = prepareLockUser(schemaName);
			ps = this.conn.prepareStatement(query);
			ps.executeUpdate();
			AppLogger.get().info(query);

			query = prepareGrantUnlimitedTableToUser(schemaName);
			ps = this.conn.prepareStatement(query);
			ps.executeUpdate();
			AppLogger.get().info(query);

			// Oracle commits DDL implicitly, so this commit and the rollback below do not undo
			// steps that already ran before a later one failed.
			this.conn.commit();
		} catch (Exception e) {
			AppLogger.get().error(query, e);
			try {
				this.conn.rollback();
			} catch (Exception e1) {
				AppLogger.get().error(e1);
			}
		} finally {
			close(ps);
		}
	}

	@Override
	public SequenceDescription getSequence(String schemaName, String sequenceName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Starts with only the two names set; if no row matches, the returned description has no
		// values filled in.
		SequenceDescription sequence = new SequenceDescription();
		sequence.setSchemaName(schemaName);
		sequence.setName(sequenceName);

		String query = "select last_number,increment_by,max_value,min_value from all_sequences where sequence_owner = ? and sequence_name = ?";

		try {
			ps = this.conn.prepareStatement(query);
			ps.setString(1, schemaName.toUpperCase());
			// Unlike the schema name, the sequence name is bound exactly as given, so it must
			// already be in the stored case.
			ps.setString(2, sequenceName);
			rs = ps.executeQuery();

			if (rs.next()) {
				sequence.setValueLast(rs.getLong(1));
				// The start value is taken from last_number, so a sequence rebuilt from this
				// description continues from there; for example, last_number 41 gives START WITH
				// 41.
				sequence.setValueStart(sequence.getValueLast());
				sequence.setIncrementBy(rs.getLong(2));
				sequence.setValueMax(rs.getLong(3));
				sequence.setValueMin(rs.getLong(4));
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
		String query = "select sequence_name from all_sequences where sequence_owner = ?";
		try {
			ps = this.conn.prepareStatement(query);
			// Returns names as stored in the dictionary; an error yields the names read so far.
			ps.setString(1, schemaName.toUpperCase());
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
		String query = "select sequence_name from all_sequences where sequence_owner = ? and sequence_name = ?";
		try {
			// Checks the configured public user instead of the literal PUBLIC owner.
			if (PUBLIC.equals(schemaName)) {
				schemaName = this.publicUser;
			}

			ps = this.conn.prepareStatement(query);
			ps.setString(1, schemaName.toUpperCase());
			ps.setString(2, sequenceName.toUpperCase());
			rs = ps.executeQuery();

			if (rs.next()) {
				return true;
			}
			return false;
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
			// The CREATE and ALTER forms share the clause body from prepareSequence and differ
			// only in this leading keyword.
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE ");
			sb.append(prepareSequence(sequence));
			query = sb.toString();

			ps = this.conn.prepareStatement(query);
			ps.executeUpdate();

			AppLogger.get().info(query);
			this.conn.commit();
		} catch (Exception e) {
			AppLogger.get().error(query, e);
			try {
				this.conn.rollback();
			} catch (Exception e1) {
				AppLogger.get().error(e1);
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
			// Same clause body as createSequence, applied to an existing sequence.
			sb.append("ALTER ");
			sb.append(prepareSequence(sequence));
			query = sb.toString();

			ps = this.conn.prepareStatement(query);
			ps.executeUpdate();

			AppLogger.get().info(query);
			this.conn.commit();
		} catch (Exception e) {
			AppLogger.get().error(query, e);
			try {
				this.conn.rollback();
			} catch (Exception e1) {
				AppLogger.get().error(e1);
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
		// Each table name that hasNameAdding accepts for the given names becomes a description
		// through the inherited newTable. That description keeps schemaName as passed, not
		// uppercased.
		String query = "select table_name from all_tables where owner=?";
		try {
			ps = this.conn.prepareStatement(query);
			ps.setString(1, schemaName.toUpperCase());
			rs = ps.executeQuery();

			while (rs.next()) {
				String tableName = rs.getString(1);
				if (!hasNameAdding(tableName, tables)) {
					continue;
				}
				TableDescription table = newTable(schemaName, tableName);
				tableList.add(table);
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
		String query = "select table_name from all_tables where owner=? and table_name=?";
		try {
			// PUBLIC tables are looked up under the configured public user.
			if (PUBLIC.equals(schemaName)) {
				schemaName = this.publicUser;
			}

			ps = this.conn.prepareStatement(query);
			ps.setString(1, schemaName.toUpperCase());
			ps.setString(2, tableName.toUpperCase());
			rs = ps.executeQuery();

			if (rs.next()) {
				return true;
			}
			return false;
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
			// The qualified name and column list come from inherited helpers; publicUser is passed
			// so a PUBLIC table is created under that owner.
			String tableName = prepareTableName(table, this.publicUser);
			String columnsDescription = prepareColumnsDescription(table);

			StringBuilder sb = new StringBuilder();
			sb.append("create table ");
			sb.append(tableName);
			sb.append(" (");
			sb.append(columnsDescription);
			sb.append(")");

			query = sb.toString();

			ps = this.conn.prepareStatement(query);
			ps.executeUpdate();

			AppLogger.get().info(query);
			this.conn.commit();
		} catch (Exception e) {
			AppLogger.get().error(query, e);
			try {
				this.conn.rollback();
			} catch (Exception e1) {
				AppLogger.get().error(e1);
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
		// The text column holds the view's query, which createView later appends after "as".
		String query = "select view_name,text from all_views where owner=?";
		try {
			ps = this.conn.prepareStatement(query);
			ps.setString(1, schemaName.toUpperCase());
			rs = ps.executeQuery();

			while (rs.next()) {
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
		String query = "select view_name from all_views where owner=? and view_name = ?";
		try {
			if (PUBLIC.equals(schemaName)) {
				schemaName = this.publicUser;
			}

			ps = this.conn.prepareStatement(query);
			ps.setString(1, schemaName.toUpperCase());
			ps.setString(2, viewName.toUpperCase());
			rs = ps.executeQuery();

			if (rs.next()) {
				return true;
			}
			return false;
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
			String viewName = prepareViewName(view, this.publicUser);

			StringBuilder sb = new StringBuilder();
			// "or replace" lets a second run overwrite an existing view instead of failing.
			sb.append("create or replace view ");
			sb.append(viewName);
			sb.append(" as ");
			sb.append(view.getDefinition());

			query = sb.toString();

			ps = this.conn.prepareStatement(query);
			ps.executeUpdate();

			AppLogger.get().info(query);
			this.conn.commit();
		} catch (Exception e) {
			AppLogger.get().error(query, e);
			try {
				this.conn.rollback();
			} catch (Exception e1) {
				AppLogger.get().error(e1);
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
			// Runs one select for the table and hands each row to dataAsync.insertData as soon as
			// it is read, so rows are never all held in memory. The table's column list decides
			// which values are taken from each row.
			query = prepareSelectQuery(table, this.publicUser);
			ps = this.conn.prepareStatement(query);

			rs = ps.executeQuery();
			while (rs.next()) {
				List<ColumnDescription> columnList = table.getColumnList();
				dataAsync.insertData(table, prepareColumnDataList(rs, columnList));
			}
		} catch (Exception e) {
			// An error stops the stream; rows already handed over are not recalled.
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
			// Inserts a single row per call and commits it immediately, so one failed row is
			// rolled back alone and earlier rows remain.
			query = prepareInsertQuery(table, this.publicUser);
			ps = preparedStatementQuery(query, dataList);
			ps.executeUpdate();

			AppLogger.get().info(query);
			this.conn.commit();
		} catch (Exception e) {
			AppLogger.get().error(query, e);
			try {
				this.conn.rollback();
			} catch (Exception e1) {
				AppLogger.get().error(e1);
			}
		} finally {
			close(ps);
		}
	}

	@Override
	public List<ConstraintDescription> getPrimaryKeys(String schemaName, String tableName) {
		// Shares the private getConstraints helper with the method below. The first parameter is
		// bound to the primary-key type code, so "=" here and "<>" below split a table's
		// constraints into two complementary sets.
		String query = "select owner,table_name,constraint_name,constraint_type from all_constraints where constraint_type = ? and owner = ? and table_name = ?";
		return getConstraints(schemaName, tableName, query);
	}

	@Override
	public List<ConstraintDescription> getConstraints(String schemaName, String tableName) {
		String query = "select owner,table_name,constraint_name,constraint_type from all_constraints where constraint_type <> ? and owner = ? and table_name = ?";
		return getConstraints(schemaName, tableName, query);
	}

	@Override
	public boolean isConstraint(String schemaName, String tableName, String constraintName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = "select constraint_name,constraint_type from all_constraints where owner = ? and table_name = ? and constraint_name = ?";
		try {
			if (PUBLIC.equals(schemaName)) {
				schemaName = this.publicUser;
			}

			ps = this.conn.prepareStatement(query);
			// All three names are uppercased, so mixed-case source names match stored identifiers.
			ps.setString(1, schemaName.toUpperCase());
			ps.setString(2, tableName.toUpperCase());
			ps.setString(3, constraintName.toUpperCase());
			rs = ps.executeQuery();

			if (rs.next()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			AppLogger.get().error(e);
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
			// An empty statement from the inherited builder means there is nothing to create, and
			// the method returns before touching the database.
			query = prepareConstraintDescription(constraint, this.publicUser);

			if (isEmpty(query)) {
				return;
			}

			ps = this.conn.prepareStatement(query);
			ps.executeUpdate();
			AppLogger.get().info(query);

			this.conn.commit();
		} catch (Exception e) {
			AppLogger.get().error(query, e);
			try {
				this.conn.rollback();
			} catch (Exception e1) {
				AppLogger.get().error(e1);
			}
		} finally {
			close(ps);
		}
	}

	@Override
	public void addConstraintReferencesGrants(ConstraintDescription constraint) {
		// Issues one grant per referenced column entry, each committed separately. A null
		// reference list does nothing.
		List<ConstraintReference> referenceList = constraint.getReferenceList();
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
	protected Object prepareDataObject(Object object) throws Exception {
		// Reads LOB contents into a String or byte[] so the value stays usable after the result
		// set moves on. JDBC LOB positions start at 1, so (1, length) reads the whole value.
		if (object instanceof Clob) {
			Clob clob = (Clob) object;
			return clob.getSubString(1, (int) clob.length());
		}
		if (object instanceof Blob) {
			Blob blob = (Blob) object;
			return blob.getBytes(1, (int) blob.length());
		}
		return object;
	}

	@Override
	protected DatabaseType getDatabaseType() {
		return DatabaseType.ORACLE;
	}

	/**
	 * Returns one description per column. prepareNewColumnDescription reads from this result set,
	 * so it depends on the order of the selected columns.
	 */
	@Override
	protected List<ColumnDescription> getColumns(String schemaName, String tableName) {
		List<ColumnDescription> columnList = new ArrayList<ColumnDescription>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = "select column_name, data_type, nullable, data_default, data_length, data_precision, data_scale from all_tab_columns where owner=? and table_name=?";
		try {
			ps = this.conn.prepareStatement(query);
			ps.setString(1, schemaName.toUpperCase());
			ps.setString(2, tableName.toUpperCase());
			rs = ps.executeQuery();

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

	/**
	 * Produces the clause shared by CREATE and ALTER. For example, min 1, max 999, start 41 and
	 * increment 1 give "SEQUENCE <name> MINVALUE 1 MAXVALUE 999 START WITH 41 INCREMENT BY 1 CACHE
	 * 20", where <name> is qualified by prepareSequenceName. The cache size of 20 is fixed.
	 */
	private String prepareSequence(SequenceDescription sequence) {
		StringBuilder sb = new StringBuilder();
		sb.append("SEQUENCE ");
		sb.append(prepareSequenceName(sequence.getSchemaName(), sequence.getName(), this.publicUser));
		sb.append(" MINVALUE ");
		sb.append(sequence.getValueMin());
		sb.append(" MAXVALUE ");
		sb.append(sequence.getValueMax());
		sb.append(" START WITH ");
		sb.append(sequence.getValueStart());
		sb.append(" INCREMENT BY ");
		sb.append(sequence.getIncrementBy());
		sb.append(" CACHE 20");
		return sb.toString();
	}

	/**
	 * Builds and runs one grant so that the constraint's schema can reference another schema's
	 * table. An empty statement means no grant is needed.
	 */
	private void addConstraintReferencesGrant(ConstraintReference reference, String schemaName) {
		PreparedStatement ps = null;
		String query = null;
		try {
			query = prepareConstraintReferences(reference, schemaName, this.publicUser);
			if (isEmpty(query)) {
				return;
			}

			ps = this.conn.prepareStatement(query);
			ps.executeUpdate();
			AppLogger.get().info(query);

			this.conn.commit();
		} catch (Exception e) {
			AppLogger.get().error(query, e);
			try {
				this.conn.rollback();
			} catch (Exception e1) {
				AppLogger.get().error(e1);
			}
		} finally {
			close(ps);
		}
	}

	/**
	 * Parameter order is fixed by both calling queries: type code, owner, table. For each
	 * constraint row it runs two more queries, one for key columns and one for references, so the
	 * cost grows with the number of constraints.
	 */
	private List<ConstraintDescription> getConstraints(String schemaName, String tableName, String query) {
		List<ConstraintDescription> constraintList = new ArrayList<ConstraintDescription>();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = this.conn.prepareStatement(query);
			ps.setString(1, ConstraintUtil.getPrimaryKey(getDatabaseType()));
			ps.setString(2, schemaName.toUpperCase());
			ps.setString(3, tableName.toUpperCase());
			rs = ps.executeQuery();

			while (rs.next()) {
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

	/**
	 * Builds a user whose password is its own name; createSchema locks the account straight
	 * afterwards.
	 */
	private String prepareCreateUser(String schemaName) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE USER ");
		sb.append(schemaName);
		sb.append(" identified by ");
		sb.append(schemaName);
		return sb.toString();
	}

	private String prepareLockUser(String schemaName) {
		StringBuilder sb = new StringBuilder();
		sb.append("ALTER USER ");
		sb.append(schemaName);
		sb.append(" ACCOUNT LOCK");
		return sb.toString();
	}

	private String prepareGrantUnlimitedTableToUser(String schemaName) {
		StringBuilder sb = new StringBuilder();
		sb.append("GRANT UNLIMITED TABLESPACE TO ");
		sb.append(schemaName);
		return sb.toString();
	}

	/**
	 * Returns the constraint's column names. No ordering is requested, so they come in whatever
	 * order the dictionary view returns.
	 */
	private List<String> getConstraintKeys(String schemaName, String tableName, String constraintName) {
		List<String> constraintColumnList = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = "select column_name from all_cons_columns where owner = ? and table_name = ? and constraint_name = ?";
		try {
			ps = this.conn.prepareStatement(query);
			ps.setString(1, schemaName.toUpperCase());
			ps.setString(2, tableName.toUpperCase());
			ps.setString(3, constraintName.toUpperCase());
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

		// b is the given constraint, and a is the constraint it points to through r_owner and
		// r_constraint_name. The query returns a's columns from c, so for a foreign key it yields
		// the referenced table's key columns; a constraint with no r_constraint_name yields no
		// rows.
		String query = "select c.owner, c.table_name, c.column_name from all_constraints a, all_constraints b, all_cons_columns c where a.constraint_name = b.r_constraint_name and a.owner = b.r_owner and b.owner = ? and b.constraint_name = ? and a.constraint_name = c.constraint_name and a.owner = c.owner";

		try {
			ps = this.conn.prepareStatement(query);
			ps.setString(1, schemaName.toUpperCase());
			// Bound without uppercasing because the name comes straight from the dictionary in its
			// stored form.
			ps.setString(2, constraintName);
			rs = ps.executeQuery();

			while (rs.next()) {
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
