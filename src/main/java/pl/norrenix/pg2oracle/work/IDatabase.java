/*
 * Defines the operations a database must offer for Convert to copy objects and rows in either
 * direction. Each kind of object can be listed on the source, tested for on the destination and
 * created, and Convert calls these in that order so that existing objects are skipped. Rows travel
 * through getDataAsync, which hands them to an IDataAsync callback, and Convert routes them on to
 * the other instance's insertData.
 */
package pl.norrenix.pg2oracle.work;

import java.sql.Connection;
import java.util.List;

public interface IDatabase {

	public Connection getInstance();

	public List<String> getSchemas(String... schemaNames);

	public boolean isSchema(String schemaName);

	public void createSchema(String schemaName);

	public SequenceDescription getSequence(String schemaName, String sequenceName);

	public List<String> getSequences(String schemaName);

	public boolean isSequence(String schemaName, String sequenceName);

	public void createSequence(SequenceDescription sequence);

	public void updateSequence(SequenceDescription sequence);

	public List<TableDescription> getTables(String schemaName, String... tableNames);

	public boolean isTable(String schemaName, String tableName);

	public void createTable(TableDescription table);

	public List<ViewDescription> getViews(String schemaName);

	public boolean isView(String schemaName, String viewName);

	public void createView(ViewDescription view);

	public void getDataAsync(TableDescription table, IDataAsync dataAsync);

	public void insertData(TableDescription table, List<ColumnData> dataList);

	/**
	 * Convert treats a null result from either constraint list as empty.
	 */
	public List<ConstraintDescription> getPrimaryKeys(String schemaName, String tableName);

	public List<ConstraintDescription> getConstraints(String schemaName, String tableName);

	public boolean isConstraint(String schemaName, String tableName, String constraintName);

	public void createConstraint(ConstraintDescription constraint);

	public void addConstraintReferencesGrants(ConstraintDescription constraint);

	public List<TriggerDescription> getTriggers(String schemaName);

	public boolean isTrigger(String schemaName, String triggerName);

	public void createTrigger(TriggerDescription trigger);

}
