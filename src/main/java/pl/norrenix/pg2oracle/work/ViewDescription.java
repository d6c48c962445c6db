/*
 * Holds a view's schema and name together with its definition, kept whole as one String.
 */
package pl.norrenix.pg2oracle.work;

public final class ViewDescription {

	private String schemaName;
	private String name;
	private String definition;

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

	public String getDefinition() {

		return definition;

	}

	public void setDefinition(String definition) {

		this.definition = definition;

	}

}
