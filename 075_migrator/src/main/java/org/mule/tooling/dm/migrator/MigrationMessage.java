/*
 * Pairs a message text with a MigrationMessageType and has no setters. Its factory methods fix the
 * type to ERROR or WARN.
 */
package org.mule.tooling.dm.migrator;

public class MigrationMessage {

	private String message;
	private MigrationMessageType type;

	public MigrationMessage(String message, MigrationMessageType type) {
		this.message = message;
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public MigrationMessageType getType() {
		return type;
	}

	public static MigrationMessage createErrorMessage(String message) {
		return new MigrationMessage(message, MigrationMessageType.ERROR);
	}

	public static MigrationMessage createWarningMessage(String message) {
		return new MigrationMessage(message, MigrationMessageType.WARN);
	}

}
