/*
 * Holds one value as a plain Object together with the ColumnDescription of the column it came
 * from.
 */
package pl.norrenix.pg2oracle.work;

public final class ColumnData {

	private ColumnDescription column;
	private Object object;

	public void setColumn(ColumnDescription column) {

		this.column = column;

	}

	public Object getObject() {

		return object;

	}

	public void setObject(Object object) {

		this.object = object;

	}

}
