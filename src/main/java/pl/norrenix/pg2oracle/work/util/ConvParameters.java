/*
 * Bundles what a column conversion works from: a type name as a String rather than a
 * ColumnType.Typ, a DatabaseType, the optional length, precision and scale, a default value text
 * and a list of strings in replacesTextDefault. The sizes are boxed Integers, so any of them can
 * be null when not set.
 */
package pl.norrenix.pg2oracle.work.util;

import java.util.List;

import pl.norrenix.pg2oracle.work.DatabaseType;

public final class ConvParameters {

	private String columnType;
	private DatabaseType databaseType;
	private Integer dataLength;
	private Integer numericPrecision;
	private Integer numericScale;
	private String defaultValue;
	/**
	 * Stored and handed back as the same list object; nothing here copies or checks it, so it may
	 * be null.
	 */
	private List<String> replacesTextDefault;

	public String getColumnType() {

		return columnType;

	}

	public void setColumnType(String columnType) {

		this.columnType = columnType;

	}

	public DatabaseType getDatabaseType() {

		return databaseType;

	}

	public void setDatabaseType(DatabaseType databaseType) {

		this.databaseType = databaseType;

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

	public List<String> getReplacesTextDefault() {

		return replacesTextDefault;

	}

	public void setReplacesTextDefault(List<String> replacesTextDefault) {

		this.replacesTextDefault = replacesTextDefault;

	}

}
