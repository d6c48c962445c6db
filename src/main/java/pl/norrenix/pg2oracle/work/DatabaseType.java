/*
 * Names the two database kinds the converter works with.
 */
package pl.norrenix.pg2oracle.work;

public enum DatabaseType {

	POSTGRES, ORACLE;

}
