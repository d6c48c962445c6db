/*
 * Holds a trigger's schema and name only; no other trigger detail is kept.
 */
package pl.norrenix.pg2oracle.work;

public final class TriggerDescription {

	private String schemaName;
	private String name;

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

}
