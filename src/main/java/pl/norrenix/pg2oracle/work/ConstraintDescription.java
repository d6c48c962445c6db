/*
 * Describes one constraint by its schema, table, name and ConstraintType, with the key columns as
 * plain names in keyList and, in referenceList, ConstraintReference entries that each name a
 * schema, table and column.
 */
package pl.norrenix.pg2oracle.work;

import java.util.List;

public final class ConstraintDescription {

	private String schemaName;
	private String tableName;
	private String name;
	private ConstraintType type;
	/**
	 * Both lists are stored and returned as the same objects, never copied, so a change a caller
	 * makes to a list shows up in this description.
	 */
	private List<String> keyList;
	private List<ConstraintReference> referenceList;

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

	public String getName() {

		return name;

	}

	public void setName(String name) {

		this.name = name;

	}

	public ConstraintType getType() {

		return type;

	}

	public void setType(ConstraintType type) {

		this.type = type;

	}

	public List<String> getKeyList() {

		return keyList;

	}

	public void setKeyList(List<String> keyList) {

		this.keyList = keyList;

	}

	public List<ConstraintReference> getReferenceList() {

		return referenceList;

	}

	public void setReferenceList(List<ConstraintReference> referenceList) {

		this.referenceList = referenceList;

	}

}
