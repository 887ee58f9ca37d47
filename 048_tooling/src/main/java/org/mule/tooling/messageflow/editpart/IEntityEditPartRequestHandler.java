package org.mule.tooling.messageflow.editpart;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.CompoundCommand;

/**
 * 
 * Provides the required behavior for handling requests for a specific edit part
 * 
 *
 */
public interface IEntityEditPartRequestHandler {
	
	public abstract boolean handlesRequestFor(EntityEditPart<?> editPart);
	
	/**
	 * Called from performRequest and showTargetFeedback before GEF's default handling.
	 */
	public abstract boolean handleReadAccessRequest(EntityEditPart<?> editPart, Request request);
	
	/**
	 * Receives a compound command the handler can add to.
	 */
	public abstract boolean handleWriteAccessRequest(EntityEditPart<?> editPart, Request request, CompoundCommand command);

}
