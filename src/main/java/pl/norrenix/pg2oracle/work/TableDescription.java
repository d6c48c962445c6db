/*
 * Describes one table by schema and name, with its columns as a list of ColumnDescription entries.
 */
package pl.norrenix.pg2oracle.work;

import java.util.List;

public final class TableDescription {

	private String schemaName;
	private String name;
	/**
	 * The list set here is the one returned, not a copy, so edits to it change this table's
	 * columns.
	 */
	private List<ColumnDescription> columnList;

	public String getSchemaName() {

		return schemaName;

	}

	public void setSchemaName(String schemaName) {

		this.schemaName = schemaName;

	}

	public String getName() {

		return name;

	}

	public void setName(String name) {

		this.name = name;

	}

	public List<ColumnDescription> getColumnList() {

		return columnList;

	}

	public void setColumnList(List<ColumnDescription> columnList) {

		this.columnList = columnList;

	}

}
