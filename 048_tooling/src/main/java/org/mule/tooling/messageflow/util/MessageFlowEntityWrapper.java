/*
 * Pairs a message flow entity with its path, which is resolved lazily from the open editors on
 * first request.
 */
package org.mule.tooling.messageflow.util;

import org.mule.tooling.model.messageflow.MessageFlowEntity;

public class MessageFlowEntityWrapper {

	private boolean hasPath;
	private MessageFlowEntityRef path;
	private final MessageFlowEntity entity;
	
	public MessageFlowEntityWrapper(MessageFlowEntity entity) {
		this.entity = entity;
	}

	public MessageFlowEntity getEntity() {
		return entity;
	}
	
	public MessageFlowEntityRef getPath() {
		// The flag, not a null check, marks the lookup as done, so a null result is cached and
		// never retried.
		if (!hasPath) {
			hasPath = true;
			path = MessageFlowUtils.findMulePathForEntityInOpenEditors(entity);
		}
		return path;
	}
	
}
