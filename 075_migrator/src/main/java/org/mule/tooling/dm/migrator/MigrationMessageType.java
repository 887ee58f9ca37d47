/*
 * Severity of a MigrationMessage; only WARN and ERROR have factory methods.
 */
package org.mule.tooling.dm.migrator;

public enum MigrationMessageType {
	INFO, WARN, ERROR;
}
