/*
 * Collects warnings in insertion order. getMessages returns the live list, so callers' edits
 * change the handler's contents.
 */
package org.mule.tooling.dm.migrator;

import java.util.ArrayList;
import java.util.List;

public class MigrationMessageHandler {

	private List<MigrationMessage> messages = new ArrayList<MigrationMessage>();

	public void addWarningMessage(String message) {
		this.messages.add(MigrationMessage.createWarningMessage(message));
	}

	public List<MigrationMessage> getMessages() {
		return this.messages;
	}

}
