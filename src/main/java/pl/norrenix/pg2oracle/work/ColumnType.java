/*
 * Describes a column's type: a Typ value for its kind plus an optional length, precision, scale
 * and default value text.
 */
package pl.norrenix.pg2oracle.work;

public final class ColumnType {

	/**
	 * The column kinds a ColumnType can name, held in its type field.
	 */
	public enum Typ {
		UNKNOWN, CLOB, VARCHAR, BLOB, DATE, TIMESTAMP, NUMBER, CHAR
	}

	private Typ type;
	/**
	 * Boxed Integers, so a length, precision or scale that was never set reads back as null, not
	 * 0; unboxing such a value throws NullPointerException.
	 */
	private Integer dataLength;
	private Integer numericPrecision;
	private Integer numericScale;
	private String defaultValue;

	public Typ getType() {

		return type;

	}

	public void setType(Typ type) {

		this.type = type;

	}

	public Integer getDataLength() {

		return dataLength;

	}

	public void setDataLength(Integer dataLength) {

		this.dataLength = dataLength;

	}

	public Integer getNumericPrecision() {

		return numericPrecision;

	}

	public void setNumericPrecision(Integer numericPrecision) {

		this.numericPrecision = numericPrecision;

	}

	public Integer getNumericScale() {

		return numericScale;

	}

	public void setNumericScale(Integer numericScale) {

		this.numericScale = numericScale;

	}

	public String getDefaultValue() {

		return defaultValue;

	}

	public void setDefaultValue(String defaultValue) {

		this.defaultValue = defaultValue;

	}

}
