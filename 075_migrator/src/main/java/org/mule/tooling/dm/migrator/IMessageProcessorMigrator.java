package org.mule.tooling.dm.migrator;

/**
 * Interface used to create a Message Processor extension used for the migration.
 */
public interface IMessageProcessorMigrator {

	/**
	 * The payload for the message processor created for the migration.
	 */
	void setPayload(String payload);
}
