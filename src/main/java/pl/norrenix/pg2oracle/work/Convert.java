/*
 * Copies database objects and rows from one IDatabase to another, driven by the flags and name
 * filters in a ConvertArgs. sourceToDestination runs the enabled steps in a fixed order. Each step
 * lists objects on the source, asks the destination whether each one already exists and creates
 * only the missing ones, so a repeated run skips what is already there. The schema list and table
 * list are cached in fields and shared between steps: the first step that needs them loads them,
 * and later steps reuse them. Two IDatabase instances are built at construction, one from each
 * preference subnode, and either can act as source.
 */
package pl.norrenix.pg2oracle.work;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import pl.norrenix.pg2oracle.AppLogger;
import pl.norrenix.pg2oracle.work.oracle.OracleWork;
import pl.norrenix.pg2oracle.work.postgresql.PostgresWork;

public final class Convert {

    /**
     * Names of the preference subnodes whose settings are handed to each database implementation.
     */
    private final static String POSTGRESQL = "postgres";
    private final static String ORACLE = "oracle";

    /**
     * Progress messages logged before each step; OK is logged after the step returns.
     */
    private final static String COPY_SCHEMA = "Kopiowanie schematów... ";
    private final static String COPY_TABLE = "Kopiowanie tabel... ";
    private final static String COPY_SEQUENCE = "Kopiowanie sekwencji...";
    private final static String UPDATE_SEQUENCE = "Aktualizacja sekwencji...";
    private final static String COPY_VIEW = "Kopiowanie widoków...";
    private final static String COPY_DATA = "Kopiowanie danych...";
    private final static String COPY_PRIMARY_KEY = "Kopiowanie kluczy głównych...";
    private final static String COPY_CONSTRAINT = "Kopiowanie powiązań...";
    private final static String COPY_TRIGGER = "Kopiowanie trigerów...";

    private final static String OK = "OK";

    /**
     * Schemas selected on the source. It stays null until copyingSchemas or getSchemaList first
     * loads it, and every later step then reuses it.
     */
    private List<String> schemaList;
    /**
     * Tables selected on the source. copyingTables fills it as it walks them, or getTableList
     * fills it lazily; the data and constraint steps iterate it.
     */
    private List<TableDescription> tableList = new ArrayList<>();

    private IDatabase postgresql;
    private IDatabase oracle;
    private ConvertArgs args;

    /**
     * Creates both database adapters eagerly, each with its own preference subnode, so either
     * direction can be run from the same instance.
     */
    public Convert(ConvertArgs args, Preferences pref) {

        this.args = args;

        postgresql = new PostgresWork(pref.node(POSTGRESQL));
        oracle = new OracleWork(pref.node(ORACLE));

    }


    private void addTableToList(TableDescription table) {

        tableList.add(table);

    }

    /**
     * Loads the schemas matching args.getSchemaNames() on the first call and returns the cached
     * list afterwards; once the list is set, the source passed on later calls is not consulted.
     */
    private List<String> getSchemaList(IDatabase source) {

        if(schemaList == null) {

            schemaList = source.getSchemas(args.getSchemaNames());

        }

        return schemaList;

    }

    /**
     * Returns the cached tables, or, when the cache is empty, queries each selected schema with
     * the table-name filter. If the source has no matching tables, the list stays empty and the
     * query repeats on the next call.
     */
    private List<TableDescription> getTableList(IDatabase source) {

        if(tableList.isEmpty()) {

            for(String schemaName : getSchemaList(source)) {

                tableList.addAll(source.getTables(schemaName, args.getTableNames()));

            }

        }

        return tableList;

    }

    /**
     * Always reloads the schema list, overwriting any cached value, then creates on the
     * destination each schema it lacks.
     */
    private void copyingSchemas(IDatabase source, IDatabase dest) {

        schemaList = source.getSchemas(args.getSchemaNames());

        for(String schemaName : schemaList) {

            if(!dest.isSchema(schemaName)) {

                dest.createSchema(schemaName);

            }

        }

    }

    /**
     * Creates each source sequence that the destination lacks; the full description is fetched
     * only for sequences that will be created.
     */
    private void copyingSequences(IDatabase source, IDatabase dest) {

        for(String schemaName : getSchemaList(source)) {

            List<String> sequenceList = source.getSequences(schemaName);

            for(String sequenceName : sequenceList) {

                if(!dest.isSequence(schemaName, sequenceName)) {

                    SequenceDescription sequence = source.getSequence(schemaName, sequenceName);

                    dest.createSequence(sequence);

                }

            }

        }

    }

    /**
     * Works the other way from copyingSequences: only sequences already present on the destination
     * are updated from the source description, and missing ones are skipped.
     */
    private void updateSequences(IDatabase source, IDatabase dest) {

        for(String schemaName : getSchemaList(source)) {

            List<String> sequenceList = source.getSequences(schemaName);

            for(String sequenceName : sequenceList) {

                if(dest.isSequence(schemaName, sequenceName)) {

                    SequenceDescription sequence = source.getSequence(schemaName, sequenceName);

                    dest.updateSequence(sequence);

                }

            }

        }

    }

    private void copyingTables(IDatabase source, IDatabase dest) {

        for(String schemaName : getSchemaList(source)) {

            // This local list shadows the field. Each table reaches the field through
            // addTableToList, even one that already exists on the destination, so the later data
            // and constraint steps still see it.
            List<TableDescription> tableList = source.getTables(schemaName, args.getTableNames());

            for(TableDescription table : tableList) {

                addTableToList(table);

                if(!dest.isTable(table.getSchemaName(), table.getName())) {

                    dest.createTable(table);

                }

            }

        }

    }

    private void copyingViews(IDatabase source, IDatabase dest) {

        for(String schemaName : getSchemaList(source)) {

            List<ViewDescription> viewList = source.getViews(schemaName);

            for(ViewDescription view : viewList) {

                if(!dest.isView(view.getSchemaName(), view.getName())) {

                    dest.createView(view);

                }

            }

        }

    }

    private void copyingTriggers(IDatabase source, IDatabase dest) {

        for(String schemaName : getSchemaList(source)) {

            List<TriggerDescription> triggerList = source.getTriggers(schemaName);

            for(TriggerDescription trigger : triggerList) {

                if(!dest.isTrigger(trigger.getSchemaName(), trigger.getName())) {

                    dest.createTrigger(trigger);

                }

            }

        }

    }

    /**
     * Gives the source a callback that forwards each list of column data it delivers for the table
     * straight to the destination's insertData.
     */
    private void copyingDatas(IDatabase source, IDatabase dest, TableDescription table) {

        source.getDataAsync(table, new IDataAsync() {

            @Override
            public void insertData(TableDescription table, List<ColumnData> dataList) {

                dest.insertData(table, dataList);

            }

        });

    }

    /**
     * Copies rows only into tables that exist on the destination; tables absent there are skipped
     * without any message.
     */
    private void copyingDatas(IDatabase source, IDatabase dest) {

        for(TableDescription table : getTableList(source)) {

            String schemaName = table.getSchemaName();
            String tableName = table.getName();

            if(dest.isTable(schemaName, tableName)) {

                copyingDatas(source, dest, table);

            }

        }

    }

    private boolean isForeignKey(ConstraintDescription constraint) {

        return ConstraintType.FKEY.equals(constraint.getType());

    }

    /**
     * Only foreign keys get reference grants on the destination; other constraint types go
     * straight to creation.
     */
    private void addConstraintReferencesGrants(IDatabase dest, ConstraintDescription constraint) {

        if(isForeignKey(constraint))
            dest.addConstraintReferencesGrants(constraint);

    }

    private void createConstraint(IDatabase dest, ConstraintDescription constraint) {

        dest.createConstraint(constraint);

    }

    /**
     * Constraints whose name already exists on that destination table are skipped; for each new
     * one, grants are issued first and then the constraint is created.
     */
    private void copyingConstraints(IDatabase source, IDatabase dest, String schemaName, String tableName, List<ConstraintDescription> constraintList) {

        for(ConstraintDescription constraint : constraintList) {

            if(!dest.isConstraint(schemaName, tableName, constraint.getName())) {

                addConstraintReferencesGrants(dest, constraint);

                createConstraint(dest, constraint);

            }

        }

    }

    /**
     * Walks the cached tables that exist on the destination and copies either their primary keys
     * (flag true) or the list from getConstraints (flag false). A null list from the source is
     * treated as nothing to copy.
     */
    private void copyingConstraints(IDatabase source, IDatabase dest, boolean isCopyingPrimaryKey) {

        for(TableDescription table : getTableList(source)) {

            String schemaName = table.getSchemaName();
            String tableName = table.getName();

            if(dest.isTable(schemaName, tableName)) {

                List<ConstraintDescription> constraintList = null;

                if(isCopyingPrimaryKey) {

                    constraintList = source.getPrimaryKeys(schemaName, tableName);

                } else {

                    constraintList = source.getConstraints(schemaName, tableName);

                }

                if(constraintList != null) {

                    copyingConstraints(source, dest, schemaName, tableName, constraintList);

                }

            }

        }

    }

    /**
     * Both directions share sourceToDestination; only the roles of the two adapters swap.
     */
    public void postgresToOracle() {

        sourceToDestination(postgresql, oracle);

    }

    public void oracleToPostgres() {

        sourceToDestination(oracle, postgresql);

    }

    /**
     * Steps run in this order, however the flags were set: schemas, sequences, tables, data,
     * primary keys, constraints, views, triggers, then sequence updates. Tables are created before
     * rows are copied, and rows are copied before this run adds any keys or constraints; sequence
     * values are refreshed last, after the data step. A step whose flag is false is skipped, and
     * an exception from any step stops the remaining ones.
     */
    public void sourceToDestination(IDatabase source, IDatabase dest) {

        if(args.isSchemas()) {

            AppLogger.get().info(COPY_SCHEMA);

            copyingSchemas(source, dest);

            AppLogger.get().info(OK);

        }

        if(args.isSequences()) {

            AppLogger.get().info(COPY_SEQUENCE);

            copyingSequences(source, dest);

            AppLogger.get().info(OK);

        }

        if(args.isTables()) {

            AppLogger.get().info(COPY_TABLE);

            copyingTables(source, dest);

            AppLogger.get().info(OK);

        }

        if(args.isDatas()) {

            AppLogger.get().info(COPY_DATA);

            copyingDatas(source, dest);

            AppLogger.get().info(OK);

        }

        if(args.isPrimaryKeys()) {

            AppLogger.get().info(COPY_PRIMARY_KEY);

            copyingConstraints(source, dest, true);

            AppLogger.get().info(OK);

        }

        if(args.isConstraints()) {

            AppLogger.get().info(COPY_CONSTRAINT);

            copyingConstraints(source, dest, false);

            AppLogger.get().info(OK);

        }

        if(args.isViews()) {

            AppLogger.get().info(COPY_VIEW);

            copyingViews(source, dest);

            AppLogger.get().info(OK);

        }

        if(args.isTriggers()) {

            AppLogger.get().info(COPY_TRIGGER);

            copyingTriggers(source, dest);

            AppLogger.get().info(OK);

        }

        if(args.isSequencesUpdate()) {

            AppLogger.get().info(UPDATE_SEQUENCE);

            updateSequences(source, dest);

            AppLogger.get().info(OK);

        }

    }

}
