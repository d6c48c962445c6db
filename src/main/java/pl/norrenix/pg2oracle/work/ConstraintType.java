/*
 * Constraint kinds, of which only PKEY, FKEY and UNIQUE produce SQL.
 */
package pl.norrenix.pg2oracle.work;

public enum ConstraintType {
	UNKNOWN, PKEY, FKEY, UNIQUE, TCHECK, VCHECK, READONLY
}
