package pl.norrenix.pg2oracle.work.util;

import java.util.List;

import pl.norrenix.pg2oracle.work.ColumnType;
import pl.norrenix.pg2oracle.work.ColumnType.Typ;
import pl.norrenix.pg2oracle.work.DatabaseType;
import pl.norrenix.pg2oracle.work.exception.ColumnTypeException;
import pl.norrenix.pg2oracle.work.exception.DatabaseTypeException;

public final class ColumnUtil {

    private static final String COMMA = ",";

    private static final String APOSTROPHE = "'";

    private static final String COLON = ":";

    private static final Integer MAX_LENGTH_VARCHAR = 4000;

    private ColumnUtil() {
    }

    public static boolean convBool(final String bool, final DatabaseType database) {
        switch (database) {
            case POSTGRES:
                if ("YES".equals(bool)) {
                    return true;
                }
                break;
            case ORACLE:
                if ("Y".equals(bool)) {
                    return true;
                }
                break;
        }
        return false;
    }

    private static String prepareBooleanTypeDefault(final String defaultValue) {
        if ("true".equals(defaultValue)) {
            return "1";
        } else if ("false".equals(defaultValue)) {
            return "0";
        }
        return null;
    }

    // Cuts the value down to the part between the first and the last separator, both included.
    private static String prepareCharacterTypeDefault(final String defaultValue, final int startIndex, final String separator) {
        int stopIndex = defaultValue.lastIndexOf(separator);
        if (stopIndex > startIndex) {
            return defaultValue.substring(startIndex, stopIndex + 1);
        } else {
            return defaultValue;
        }
    }

    private static String prepareCharacterTypeDefault(final String defaultValue, final String separator) {
        int startIndex = defaultValue.indexOf(separator);
        if (startIndex != -1) {
            return prepareCharacterTypeDefault(defaultValue, startIndex, separator);
        } else {
            return defaultValue;
        }
    }

    // Each entry has the form "search:replacement".
    private static String replaceStringDefault(String value, List<String> replaces) {
        for (final String replace : replaces) {
            final String[] token = replace.split(COLON, -1);
            value = value.replace(token[0], token[1]);
        }
        return value;
    }

    private static String prepareCharacterTypeDefault(final ConvParameters convParameters) {
        String defaultValue = convParameters.getDefaultValue();
        String prepareDefault;
        if (defaultValue != null) {
            prepareDefault = prepareCharacterTypeDefault(defaultValue, APOSTROPHE);
            return replaceStringDefault(prepareDefault, convParameters.getReplacesTextDefault());
        } else {
            return null;
        }
    }

    private static String prepareDateTypeDefault(final String defaultValue) {
        if ("now()".equals(defaultValue)) {
            return "sysdate";
        }
        return null;
    }

    private static ColumnType newColumnType(final ColumnType.Typ type, final Integer dataLength, final Integer numericPrecision,
            final Integer numericScale, final String defaultValue) {
        ColumnType columnType = new ColumnType();
        columnType.setType(type);
        columnType.setDataLength(dataLength);
        columnType.setNumericPrecision(numericPrecision);
        columnType.setNumericScale(numericScale);
        columnType.setDefaultValue(defaultValue);
        return columnType;
    }

    private static ColumnType newColumnType(final ColumnType.Typ type, final Integer dataLength) {
        return newColumnType(type, dataLength, null, null, null);
    }

    private static ColumnType newColumnType(final ColumnType.Typ type, final String defaultValue) {
        return newColumnType(type, null, null, null, defaultValue);
    }

    private static ColumnType newColumnType(final ColumnType.Typ type) {
        return newColumnType(type, null, null, null, null);
    }

    private static ColumnType newColumnType(final ColumnType.Typ type, final Integer dataLength, final String defaultValue) {
        return newColumnType(type, dataLength, null, null, defaultValue);
    }

    private static ColumnType newColumnType(final ColumnType.Typ type, final Integer numericPrecision, final Integer numericScale,
            final String defaultValue) {
        return newColumnType(type, null, numericPrecision, numericScale, defaultValue);
    }

    private static ColumnType convPostgresString(final ConvParameters convParameters) {
        String columnType = convParameters.getColumnType();
        String defaultValue = convParameters.getDefaultValue();
        Integer dataLength = convParameters.getDataLength();
        Integer numericPrecision = convParameters.getNumericPrecision();
        Integer numericScale = convParameters.getNumericScale();
        if ("integer".equals(columnType)) {
            return newColumnType(Typ.NUMBER, defaultValue);
        }
        if ("smallint".equals(columnType)) {
            return newColumnType(Typ.NUMBER, defaultValue);
        }
        if ("text".equals(columnType)) {
            return newColumnType(Typ.CLOB, prepareCharacterTypeDefault(convParameters));
        }
        if ("character varying".equals(columnType)) {
            return newColumnType(Typ.VARCHAR, dataLength, prepareCharacterTypeDefault(convParameters));
        }
        if ("name".equals(columnType)) {
            return newColumnType(Typ.VARCHAR, 255);
        }
        if ("USER-DEFINED".equals(columnType)) {
            return newColumnType(Typ.VARCHAR, 255);
        }
        if ("oid".equals(columnType)) {
            return newColumnType(Typ.NUMBER, defaultValue);
        }
        if ("character".equals(columnType)) {
            return newColumnType(Typ.CHAR, dataLength, prepareCharacterTypeDefault(convParameters));
        }
        if ("bytea".equals(columnType)) {
            return newColumnType(Typ.BLOB, defaultValue);
        }
        if ("boolean".equals(columnType)) {
            return newColumnType(Typ.NUMBER, 1, 0, prepareBooleanTypeDefault(defaultValue));
        }
        if ("date".equals(columnType)) {
            return newColumnType(Typ.DATE, prepareDateTypeDefault(defaultValue));
        }
        if (columnType.startsWith("timestamp")) {
            return newColumnType(Typ.TIMESTAMP, prepareDateTypeDefault(defaultValue));
        }
        if (columnType.startsWith("time")) {
            return newColumnType(Typ.DATE, prepareDateTypeDefault(defaultValue));
        }
        if ("numeric".equals(columnType)) {
            return newColumnType(Typ.NUMBER, numericPrecision, numericScale, defaultValue);
        }
        if (columnType.startsWith("double")) {
            return newColumnType(Typ.NUMBER, defaultValue);
        }
        if ("bigint".equals(columnType)) {
            return newColumnType(Typ.NUMBER, defaultValue);
        }
        if ("real".equals(columnType)) {
            return newColumnType(Typ.NUMBER, defaultValue);
        }

        return newColumnType(Typ.UNKNOWN);
    }

    private static ColumnType convOracleString(final ConvParameters convParameters) {
        String columnType = convParameters.getColumnType();
        String defaultValue = convParameters.getDefaultValue();
        Integer dataLength = convParameters.getDataLength();
        Integer numericPrecision = convParameters.getNumericPrecision();
        Integer numericScale = convParameters.getNumericScale();

        if (columnType.startsWith("VARCHAR")) {
            return newColumnType(Typ.VARCHAR, dataLength, defaultValue);
        }
        if ("CHAR".equals(columnType)) {
            return newColumnType(Typ.CHAR, dataLength, defaultValue);
        }
        if ("BLOB".equals(columnType)) {
            return newColumnType(Typ.BLOB, defaultValue);
        }
        if ("CLOB".equals(columnType)) {
            return newColumnType(Typ.CLOB, defaultValue);
        }
        if ("DATE".equals(columnType)) {
            return newColumnType(Typ.DATE, defaultValue);
        }
        if (columnType.startsWith("TIMESTAMP")) {
            return newColumnType(Typ.TIMESTAMP, defaultValue);
        }
        if ("NUMBER".equals(columnType)) {
            return newColumnType(Typ.NUMBER, numericPrecision, numericScale, defaultValue);
        }

        return newColumnType(Typ.UNKNOWN);
    }

    public static ColumnType convString(final ConvParameters convParameters) {
        DatabaseType databaseType = convParameters.getDatabaseType();
        switch (databaseType) {
            case POSTGRES:
                return convPostgresString(convParameters);
            case ORACLE:
                return convOracleString(convParameters);
            default:
                throw new DatabaseTypeException(databaseType);
        }
    }

    private static String prepareType(final String name, final Integer precision) {
        return prepareType(name, (precision != null && precision > 0) ? precision.toString() : null);
    }

    private static String prepareType(final String name, final String precision) {
        StringBuilder sb = new StringBuilder();
        sb.append(name);
        if (precision != null && !precision.isEmpty()) {
            sb.append("(");
            sb.append(precision);
            sb.append(")");
        }
        return sb.toString();
    }

    public static String preparePrecision(final Integer numericPrecision, final Integer numericScale) {
        StringBuilder sb = new StringBuilder();

        if (numericPrecision != null && numericPrecision > 0) {
            sb.append(numericPrecision);
            if (numericScale != null) {
                sb.append(COMMA);
                sb.append(numericScale);
            }
        }

        return sb.toString();
    }

    private static String convPostgresTyp(final ColumnType columnType) {
        switch (columnType.getType()) {
            case UNKNOWN:
                return "";
            case CLOB:
                return "text";
            case VARCHAR:
                return prepareType("varchar", columnType.getDataLength());
            case BLOB:
                return "bytea";
            case DATE:
                return "date";
            case TIMESTAMP:
                return "timestamp";
            case NUMBER:
                return prepareType("numeric", preparePrecision(columnType.getNumericPrecision(), columnType.getNumericScale()));
            case CHAR:
                return prepareType("char", columnType.getDataLength());

        }
        throw new ColumnTypeException(columnType);
    }

    private static Integer prepareVarcharDataLength(final ColumnType type) {
        Integer dataLength = type.getDataLength();
        boolean isPrecision = dataLength != null && dataLength > 0 && dataLength <= MAX_LENGTH_VARCHAR;
        if (isPrecision) {
            return dataLength;
        } else {
            return MAX_LENGTH_VARCHAR;
        }
    }

    private static String convOracleVarcharTyp(final ColumnType type) {
        return prepareType("varchar2", prepareVarcharDataLength(type));
    }

    private static String convOracleTyp(final ColumnType columnType) {
        switch (columnType.getType()) {
            case UNKNOWN:
                return "";
            case CLOB:
                return "clob";
            case VARCHAR:
                return convOracleVarcharTyp(columnType);
            case BLOB:
                return "blob";
            case DATE:
                return "date";
            case TIMESTAMP:
                return "timestamp";
            case NUMBER:
                return prepareType("number", preparePrecision(columnType.getNumericPrecision(), columnType.getNumericScale()));
            case CHAR:
                return prepareType("char", columnType.getDataLength());

        }
        throw new ColumnTypeException(columnType);
    }

    public static String convTyp(final ColumnType type, final DatabaseType databaseType) {
        switch (databaseType) {
            case POSTGRES:
                return convPostgresTyp(type);
            case ORACLE:
                return convOracleTyp(type);
            default:
                throw new DatabaseTypeException(databaseType);
        }
    }


}
