package pl.norrenix.pg2oracle.work;

public final class TriggerDescription {

	private String schemaName;
	private String name;

	public String getSchemaName() {

		return schemaName;

	}

	public String getName() {

		return name;

	}

}
