/*
 * Holds the options for one conversion: a flag per kind of object, which Convert reads to decide
 * which steps to run, plus the schema and table name filters it passes to getSchemas and
 * getTables.
 */
package pl.norrenix.pg2oracle.work;

public final class ConvertArgs {

	/**
	 * All flags default to false, so a new instance enables no step until the matching setters are
	 * called.
	 */
	private boolean schemas;
	private boolean sequences;
	private boolean sequencesUpdate;
	private boolean tables;
	private boolean views;
	private boolean datas;
	private boolean primaryKeys;
	private boolean constraints;
	private boolean triggers;

	/**
	 * Filters passed as varargs to the source's getSchemas and getTables. They stay null unless
	 * set, and the IDatabase implementation decides what null means.
	 */
	private String[] schemaNames;
	private String[] tableNames;

	public ConvertArgs() {
		super();
	}

	public boolean isSchemas() {

		return schemas;

	}

	public void setSchemas(boolean schemas) {

		this.schemas = schemas;

	}

	public boolean isSequences() {

		return sequences;

	}

	public void setSequences(boolean sequences) {

		this.sequences = sequences;

	}

	public boolean isSequencesUpdate() {

		return sequencesUpdate;

	}

	public void setSequencesUpdate(boolean sequencesUpdate) {

		this.sequencesUpdate = sequencesUpdate;

	}

	public boolean isTables() {

		return tables;

	}

	public void setTables(boolean tables) {

		this.tables = tables;

	}

	public boolean isViews() {

		return views;

	}

	public void setViews(boolean views) {

		this.views = views;

	}

	public boolean isDatas() {

		return datas;

	}

	public void setDatas(boolean datas) {

		this.datas = datas;

	}

	public boolean isPrimaryKeys() {

		return primaryKeys;

	}

	public void setPrimaryKeys(boolean primaryKeys) {

		this.primaryKeys = primaryKeys;

	}

	public boolean isConstraints() {

		return constraints;

	}

	public void setConstraints(boolean constraints) {

		this.constraints = constraints;

	}

	public String[] getSchemaNames() {

		return schemaNames;

	}

	/**
	 * The array is stored as given, not copied, so later changes by the caller are visible to
	 * Convert.
	 */
	public void setSchemaNames(String[] schemaNames) {

		this.schemaNames = schemaNames;

	}

	public String[] getTableNames() {

		return tableNames;

	}

	public void setTableNames(String[] tableNames) {

		this.tableNames = tableNames;

	}

	public boolean isTriggers() {

		return triggers;

	}

	public void setTriggers(boolean triggers) {

		this.triggers = triggers;

	}

}
