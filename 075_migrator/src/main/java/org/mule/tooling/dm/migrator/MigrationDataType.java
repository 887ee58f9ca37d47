package org.mule.tooling.dm.migrator;

/**
 * Data types used during the migration.
 */
public enum MigrationDataType {
	/**
	 * Passed to IScriptMigrator selectors and pushMethod to tag a value's type.
	 */
	STRING, BOOLEAN, NUMBER, NULL, OBJECT, ARRAY, UNKNOWN, KEY_VALUE_PAIR,DATE,DATE_TIME,BYTE,TYPE
}
