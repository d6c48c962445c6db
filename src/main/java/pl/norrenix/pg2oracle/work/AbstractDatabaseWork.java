/*
 * Base class for database-specific workers that turns table, column, view, sequence and constraint
 * descriptions into SQL text. Subclasses supply the connection, the database type and the column
 * lookup, and every generated name is quoted according to that type. Rows are read positionally:
 * columns 1–7 are name, type, nullability, default, length, precision and scale, and constraint
 * rows carry schema, table, name and type in columns 1–4. Wherever a publicUser is given, the
 * schema "public" is replaced by it. SELECT, INSERT and data reading all walk the column list in
 * the same order, so values line up with the placeholders.
 */
package pl.norrenix.pg2oracle.work;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import pl.norrenix.pg2oracle.work.util.ColumnUtil;
import pl.norrenix.pg2oracle.work.util.ConstraintUtil;
import pl.norrenix.pg2oracle.work.util.ConvParameters;

public abstract class AbstractDatabaseWork {

	protected static final String MARKS = "\"";
	protected static final String DOT = ".";
	protected static final String COMMA = ",";
	protected static final String SPACE = " ";
	protected static final String NOT = "NOT";
	protected static final String NULL = "NULL";
	protected static final String DEFAULT = "DEFAULT";
	protected static final String PUBLIC = "public";
	protected static final String ID = "id";

	/**
	 * Non-empty comma-separated entries of the "replaces_text_default" preference. The list is
	 * empty when the key is missing, and it is handed to every column's ConvParameters.
	 */
	private List<String> replacesTextDefault;
	
	protected abstract List<ColumnDescription> getColumns(String schemaName, String tableName);
	protected abstract DatabaseType getDatabaseType();
	protected abstract Connection getInstance();

	/**
	 * pref must not be null, because the preference value is read immediately.
	 */
	public AbstractDatabaseWork(Preferences pref) {
		this.replacesTextDefault = prepareReplacesTextDefault(pref);
	}

	protected void close(PreparedStatement ps) {
		close(ps, null);
	}

	/**
	 * The result set is closed before the statement. Close failures are swallowed so cleanup never
	 * throws, and the finally block still closes the statement when closing the result set fails.
	 */
	protected void close(PreparedStatement ps, ResultSet rs) {
		try {
			if (rs != null)
				rs.close();
		} catch (Exception e1) {
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (Exception e2) {
			}
		}
	}

	protected boolean isEmpty(String value) {
		return (value == null || value.isEmpty());
	}

	protected boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}
	
	/**
	 * Columns are fetched at once through the subclass's getColumns, so building a table
	 * description runs a metadata query.
	 */
	protected TableDescription newTable(String schemaName, String name) {
		TableDescription table = new TableDescription();
		table.setSchemaName(schemaName);
		table.setName(name);		
		table.setColumnList(getColumns(table.getSchemaName(), table.getName()));
		return table;
	}
	
	protected ViewDescription newView(String schemaName, String name, String definition) {
		ViewDescription view = new ViewDescription();
		view.setSchemaName(schemaName);
		view.setName(name);
		view.setDefinition(prepareDefinitionView(definition));
		return view;
	}
	
	/**
	 * Schema "public" becomes publicUser, and when that is null the name is left unqualified. For
	 * example, on Oracle ("public","users","app") gives "APP"."USERS" with quotes, and
	 * ("public","users",null) gives just "USERS".
	 */
	protected String prepareName(String schemaName, String name, String publicUser) {
		StringBuilder sb = new StringBuilder();
		if(PUBLIC.equals(schemaName))
			schemaName = publicUser;
		if(schemaName!=null) {
			sb.append(prepareName(schemaName))
				.append(DOT);
		}
		sb.append(prepareName(name));
		return sb.toString();
	}
	
	protected String prepareSequenceName(String schemaName, String sequenceName) {
		return prepareName(schemaName, sequenceName, null);
	}
	
	protected String prepareSequenceName(String schemaName, String sequenceName, String publicUser) {
		return prepareName(schemaName, sequenceName, publicUser);
	}
	
	protected String prepareTableName(TableDescription table) {
		return prepareName(table.getSchemaName(), table.getName(), null);
	}
	
	protected String prepareTableName(TableDescription table, String publicUser) {
		return prepareName(table.getSchemaName(), table.getName(), publicUser);
	}
	
	protected String prepareViewName(ViewDescription view) {
		return prepareName(view.getSchemaName(), view.getName(), null);
	}
	
	protected String prepareViewName(ViewDescription view, String publicUser) {
		return prepareName(view.getSchemaName(), view.getName(), publicUser);
	}
	
	/**
	 * Yields, for example, "NAME" <type> DEFAULT x NOT NULL on Oracle, where the type text comes
	 * from ColumnUtil for this database type.
	 */
	protected String prepareColumnDescription(ColumnDescription column) {
		StringBuilder sb = new StringBuilder();
		sb.append(prepareName(column.getName()))
			.append(SPACE);
		ColumnType columnType = column.getType();
		sb.append(ColumnUtil.convTyp(columnType, getDatabaseType()));
		sb.append(prepareDefault(columnType.getDefaultValue()));
		sb.append(SPACE).append(prepareIsNull(column.isNull()));
		return sb.toString();
	}
	
	/**
	 * Column definitions are joined by bare commas in list order. An empty column list gives an
	 * empty string.
	 */
	protected String prepareColumnsDescription(TableDescription table) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for(ColumnDescription column : table.getColumnList()) {
			if(++count>1)
				sb.append(COMMA);
			sb.append(prepareColumnDescription(column));
		}		
		return sb.toString();
	}
	
	/**
	 * Under JDBC, getInt returns 0 for SQL NULL, so a missing length, precision or scale arrives
	 * as 0. The default value is dropped only for a column named exactly "id" in lowercase.
	 */
	protected ConvParameters prepareConvParameters(ResultSet rs) throws Exception {
		ConvParameters convParameters = new ConvParameters();
		convParameters.setColumnType(rs.getString(2));
		convParameters.setDatabaseType(getDatabaseType());
		convParameters.setDataLength(rs.getInt(5));
		String defaultValue = null;
		String columnName = rs.getString(1);
		if(!ID.equals(columnName)) {
			defaultValue = rs.getString(4);
		}
		convParameters.setDefaultValue(defaultValue);		
		convParameters.setNumericPrecision(rs.getInt(6));		
		convParameters.setNumericScale(rs.getInt(7));
		convParameters.setReplacesTextDefault(replacesTextDefault);
		return convParameters;
	}
	
	protected ColumnDescription prepareNewColumnDescription(ResultSet rs) throws Exception {
		ColumnDescription column = new ColumnDescription();
		column.setName(rs.getString(1));
		column.setType(ColumnUtil.convString(prepareConvParameters(rs)));
		// Column 3 holds the nullability text, which ColumnUtil interprets according to the
		// database type.
		column.setNull(ColumnUtil.convBool(rs.getString(3), getDatabaseType()));
		column.setDescription(null);
		return column;
	}
	
	protected ConstraintDescription prepareNewConstraintDescription(ResultSet rs) throws Exception {
		ConstraintDescription constraint = new ConstraintDescription();
		constraint.setSchemaName(rs.getString(1));
		constraint.setTableName(rs.getString(2));
		constraint.setName(rs.getString(3));				
		constraint.setType(ConstraintUtil.convString(rs.getString(4), getDatabaseType()));
		return constraint;
	}
	
	/**
	 * Emits ALTER TABLE ... ADD CONSTRAINT name followed by the key clause. It returns null for
	 * any type other than PKEY, FKEY or UNIQUE, so callers must check the result. The constraint
	 * name and key columns are appended without quoting.
	 */
	protected String prepareConstraintDescription(ConstraintDescription constraint, String publicUser) {
		StringBuilder sb = new StringBuilder();
		sb.append(prepareAlterTable(constraint, publicUser));
		switch (constraint.getType()) {
		case PKEY:
			sb.append(preparePrimaryKey(constraint));
			break;
		case FKEY:
			sb.append(prepareForeignKey(constraint, publicUser));
			break;
		case UNIQUE:
			sb.append(prepareUniqueConstraint(constraint));
			break;
			//TODO: Co z pozostałymi?
		default:
			return null;
		}
		return sb.toString();
	}
	
	protected String prepareConstraintDescription(ConstraintDescription constraint) {
		return prepareConstraintDescription(constraint, null);
	}
	
	protected String prepareSelectQuery(TableDescription table) {
		return prepareSelectQuery(table, null);
	}
	
	/**
	 * The column order matches prepareInsertQuery and prepareColumnDataList, so a row read here
	 * binds to the right placeholders.
	 */
	protected String prepareSelectQuery(TableDescription table, String publicUser) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		int count = 0;
		for(ColumnDescription column : table.getColumnList()) {
			if(++count>1)
				sb.append(COMMA);
			sb.append(prepareName(column.getName()));
		}
		sb.append(" FROM ").append(prepareName(table.getSchemaName(), table.getName(), publicUser));		
		return sb.toString();
	}
	
	/**
	 * Hook that returns each value unchanged; subclasses can override it to convert values between
	 * databases.
	 */
	protected Object prepareDataObject(Object object) throws Exception {
		return object;
	}
	
	/**
	 * Values are read by column name, not by position, and the returned list keeps the order of
	 * columnList.
	 */
	protected List<ColumnData> prepareColumnDataList(ResultSet rs, List<ColumnDescription> columnList) throws Exception {
		List<ColumnData> columnDataList = new ArrayList<>();
		for(ColumnDescription column : columnList) {
			ColumnData columnData = new ColumnData();
			columnData.setColumn(column);
			Object object = rs.getObject(column.getName());
			columnData.setObject(prepareDataObject(object));
			columnDataList.add(columnData);
		}
		return columnDataList;
	}
	
	/**
	 * Parameters are bound 1-based in list order. The caller owns the returned statement and must
	 * close it, for example with close(ps).
	 */
	protected PreparedStatement preparedStatementQuery(String query, List<ColumnData> columnDataList) throws Exception {
		PreparedStatement ps = getInstance().prepareStatement(query); 
		int count = 0;
		for(ColumnData columnData : columnDataList) {
			ps.setObject(++count, columnData.getObject());			
		}
		return ps;
	}
	
	protected String prepareInsertQuery(TableDescription table) {
		return prepareInsertQuery(table, null);
	}
	
	/**
	 * Two columns id and name in Postgres table s.t give "INSERT INTO s.t (id,name) VALUES (?,?)".
	 */
	protected String prepareInsertQuery(TableDescription table, String publicUser) {
		StringBuilder sb = new StringBuilder();
		StringBuilder i = new StringBuilder();
		StringBuilder v = new StringBuilder();
		int count = 0;
		for(ColumnDescription column : table.getColumnList()) {
			if(++count > 1) {
				i.append(COMMA);
				v.append(COMMA);
			}
			i.append(prepareName(column.getName()));
			v.append("?");
		}		
		sb.append("INSERT INTO ").append(prepareName(table.getSchemaName(), table.getName(), publicUser))
			.append(" (").append(i.toString()).append(")")
			.append(" VALUES (").append(v.toString()).append(")");		
		return sb.toString();
	}
	
	/**
	 * Produces GRANT REFERENCES ON "S"."T" TO "X" on Oracle. The referenced schema is not mapped
	 * from "public" here, and schemaName is expected to be non-null.
	 */
	protected String prepareConstraintReferences(ConstraintReference reference, String schemaName) {
		StringBuilder sb = new StringBuilder();
		sb.append("GRANT REFERENCES ON ")
			.append(prepareName(reference.getSchemaName()))
			.append(DOT)
			.append(prepareName(reference.getTableName()));
		sb.append(" TO ").append(prepareName(schemaName));		
		return sb.toString();
	}
	
	protected String prepareConstraintReferences(ConstraintReference reference, String schemaName, String publicUser) {
		if(PUBLIC.equals(schemaName)) 
			schemaName = publicUser;		
		return prepareConstraintReferences(reference, schemaName);
	}
	
	/**
	 * A null or empty filter accepts every name; otherwise the name must equal one of the entries
	 * exactly.
	 */
	protected boolean hasNameAdding(String name, String... names) {
		if(names!=null && names.length>0) {
			return findName(name, names);
		}		
		return true;
	}
	
	/**
	 * Pieces are not trimmed, and empty ones are dropped: "a,,b" gives [a, b], and "" gives an
	 * empty list.
	 */
	private List<String> prepareReplacesTextDefault(String replaces) {
		List<String> replaceList = new ArrayList<>();
		for(String replace : replaces.split(COMMA)) {
			if(isNotEmpty(replace))
				replaceList.add(replace);
		}
		return replaceList;
	}
	
	private List<String> prepareReplacesTextDefault(Preferences pref) {
		return prepareReplacesTextDefault(pref.get("replaces_text_default", ""));
	}
	
	/**
	 * Cuts at the last semicolon and drops everything after it, so "SELECT 1;" becomes "SELECT 1".
	 * definition must not be null.
	 */
	private String prepareDefinitionView(String definition) {
		int index = definition.lastIndexOf(";");
		if(index!=-1) {
			return definition.substring(0, index);
		}		
		return definition;
	}
	
	private String prepareIsNull(boolean isNull) {
		StringBuilder sb = new StringBuilder();
		if(isNull) {
			sb.append(NULL);
		} else {
			sb.append(NOT).append(SPACE).append(NULL);
		}
		return sb.toString();
	}
	
	/**
	 * Returns an empty string for a null or empty default; otherwise the text starts with a space
	 * so it can follow the type directly.
	 */
	private String prepareDefault(String defaultValue) {
		StringBuilder sb = new StringBuilder();
		if(defaultValue!=null && !defaultValue.isEmpty()) {
			sb.append(SPACE).append(DEFAULT)
				.append(SPACE).append(defaultValue);
		}
		return sb.toString();
	}
	
	private boolean findName(String name, String... names) {		
		for(String n : names) {
			if(name.equals(n))
				return true;
		}
		return false;
	}
	
	/**
	 * Oracle names are uppercased inside double quotes, so "users" becomes "USERS" and matches
	 * Oracle's default case for unquoted identifiers. Postgres names pass through raw, and any
	 * other type yields an empty string.
	 */
	private String prepareName(String name) {
		StringBuilder sb = new StringBuilder();
		switch (getDatabaseType()) {
		case ORACLE:
			sb.append(MARKS).append(name.toUpperCase()).append(MARKS);
			break;

		case POSTGRES:
			sb.append(name);
			break;
		}		
		return sb.toString();
	}
	
	private String prepareAlterTable(ConstraintDescription constraint, String publicUser) {
		StringBuilder sb = new StringBuilder();
		sb.append("ALTER TABLE ");
		String schemaName = constraint.getSchemaName();
		// The same "public" to publicUser rule as prepareName; with a null publicUser the table is
		// left unqualified.
		if(PUBLIC.equals(schemaName)) 
			schemaName = publicUser;
		if(schemaName!=null) {
			sb.append(prepareName(schemaName))
				.append(DOT);
		}
		sb.append(prepareName(constraint.getTableName())).append(" ADD CONSTRAINT ")
			.append(constraint.getName()).append(" ");		
		return sb.toString();
	}
	
	/**
	 * Key column names are joined by commas exactly as stored, with no quoting or case change.
	 */
	private String prepareConstraintKeys(List<String> columnList) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (String column : columnList) {
			if (++count > 1)
				sb.append(COMMA);
			sb.append(column);
		}
		return sb.toString();
	}

	
	/**
	 * Each reference becomes schema.table(column) with the public mapping applied, for example
	 * "APP"."ORDERS"(id) on Oracle, and multiple references are joined by commas.
	 */
	private String prepareConstraintReferences(List<ConstraintReference> referenceList, String publicUser) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (ConstraintReference reference : referenceList) {
			if (++count > 1)
				sb.append(COMMA);
			sb.append(prepareName(reference.getSchemaName(), reference.getTableName(), publicUser))
				.append("(");
			sb.append(reference.getColumnName()).append(")");
		}
		return sb.toString();
	}
	
	private String preparePrimaryKey(ConstraintDescription constraint) {
		StringBuilder sb = new StringBuilder();
		sb.append("PRIMARY KEY (").append(prepareConstraintKeys(constraint.getKeyList())).append(")");
		return sb.toString();
	}
	
	private String prepareForeignKey(ConstraintDescription constraint, String publicUser) {
		StringBuilder sb = new StringBuilder();
		sb.append("FOREIGN KEY (").append(prepareConstraintKeys(constraint.getKeyList()))
			.append(") REFERENCES ").append(prepareConstraintReferences(constraint.getReferenceList(), publicUser));
		return sb.toString();
	}
	
	private String prepareUniqueConstraint(ConstraintDescription constraint) {
		StringBuilder sb = new StringBuilder();
		sb.append("UNIQUE (").append(prepareConstraintKeys(constraint.getKeyList())).append(")");
		return sb.toString();
		
	}	
}
