/*
 * Carries the settings of one sequence, read from a source database, for createSequence and
 * updateSequence on the destination.
 */
package pl.norrenix.pg2oracle.work;

public final class SequenceDescription {

	/**
	 * Schema and name identify the sequence on both sides, since Convert tests for it on the
	 * destination by these two values.
	 */
	private String schemaName;

	private String name;
	/**
	 * Boxed Long values can be null, so an implementation may leave a setting unset; Convert
	 * passes the object through without reading any of its fields.
	 */
	private Long valueLast;
	private Long valueStart;
	private Long incrementBy;
	private Long valueMin;
	private Long valueMax;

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

	public Long getValueLast() {

		return valueLast;

	}

	public void setValueLast(Long valueLast) {

		this.valueLast = valueLast;

	}

	public Long getValueStart() {

		return valueStart;

	}

	public void setValueStart(Long valueStart) {

		this.valueStart = valueStart;

	}

	public Long getIncrementBy() {

		return incrementBy;

	}

	public void setIncrementBy(Long incrementBy) {

		this.incrementBy = incrementBy;

	}

	public Long getValueMin() {

		return valueMin;

	}

	public void setValueMin(Long valueMin) {

		this.valueMin = valueMin;

	}

	public Long getValueMax() {

		return valueMax;

	}

	public void setValueMax(Long valueMax) {

		this.valueMax = valueMax;

	}

}
