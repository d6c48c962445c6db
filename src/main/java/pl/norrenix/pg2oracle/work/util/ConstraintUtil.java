package pl.norrenix.pg2oracle.work.util;

import pl.norrenix.pg2oracle.work.ConstraintType;
import pl.norrenix.pg2oracle.work.DatabaseType;
import pl.norrenix.pg2oracle.work.exception.DatabaseTypeException;

public final class ConstraintUtil {
	
	private static final String POSTGRES_PRIMARY_KEY = "PRIMARY KEY";
	private static final String ORACLE_PRIMARY_KEY = "P";
	
	private ConstraintUtil() {
	}
	
	public static String getPrimaryKey(final DatabaseType databaseType) {
		switch (databaseType) {
		case POSTGRES:
			return POSTGRES_PRIMARY_KEY;
		case ORACLE:
			return ORACLE_PRIMARY_KEY;
		default:
			throw new DatabaseTypeException(databaseType);
		}
	}

	public static ConstraintType convString(final String typ, final DatabaseType databaseType) {
		switch (databaseType) {
		case POSTGRES:
			return convPostgresString(typ);
		case ORACLE:
			return convOracleString(typ);
		default:
			throw new DatabaseTypeException(databaseType);
		}
	}

	private static ConstraintType convPostgresString(final String typ) {
		if (POSTGRES_PRIMARY_KEY.equals(typ)) {
			return ConstraintType.PKEY;
		} else if ("FOREIGN KEY".equals(typ)) {
			return ConstraintType.FKEY;
		} else if ("UNIQUE".equals(typ)) {
			return ConstraintType.UNIQUE;
		} else if ("CHECK".equals(typ)) {
			return ConstraintType.TCHECK;
		}

		return ConstraintType.UNKNOWN;
	}

	private static ConstraintType convOracleString(final String typ) {
		if (ORACLE_PRIMARY_KEY.equals(typ)) {
			return ConstraintType.PKEY;
		} else if ("R".equals(typ)) {
			return ConstraintType.FKEY;
		} else if ("U".equals(typ)) {
			return ConstraintType.UNIQUE;
		} else if ("C".equals(typ)) {
			return ConstraintType.TCHECK;
		} else if ("V".equals(typ)) {
			return ConstraintType.VCHECK;
		} else if ("O".equals(typ)) {
			return ConstraintType.READONLY;
		}

		return ConstraintType.UNKNOWN;
	}
}
