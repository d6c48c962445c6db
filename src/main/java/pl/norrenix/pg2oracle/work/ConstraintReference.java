/*
 * Names one column by schema, table and column name; ConstraintDescription keeps a list of these
 * in its referenceList.
 */
package pl.norrenix.pg2oracle.work;

public final class ConstraintReference {

	private String schemaName;
	private String tableName;
	private String columnName;

	public String getSchemaName() {

		return schemaName;

	}

	public void setSchemaName(String schemaName) {

		this.schemaName = schemaName;

	}

	public String getTableName() {

		return tableName;

	}

	public void setTableName(String tableName) {

		this.tableName = tableName;

	}

	public String getColumnName() {

		return columnName;

	}

	public void setColumnName(String columnName) {

		this.columnName = columnName;

	}

}
