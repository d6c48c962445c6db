/*
 * Mutable description of one table column: its name, a ColumnType carrying the type details, a
 * boolean kept in isNull and a free-text description; all fields stay null or false until set.
 */
package pl.norrenix.pg2oracle.work;

public final class ColumnDescription {

	private String name;
	private ColumnType type;
	private boolean isNull;
	private String description;

	public String getName() {

		return name;

	}

	public void setName(String name) {

		this.name = name;

	}

	public ColumnType getType() {

		return type;

	}

	public void setType(ColumnType type) {

		this.type = type;

	}

	public boolean isNull() {

		return isNull;

	}

	public void setNull(boolean isNull) {

		this.isNull = isNull;

	}

	public void setDescription(String description) {

		this.description = description;

	}

}
