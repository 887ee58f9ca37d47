/*
 * Contract for navigating from a message flow node to its implementation.
 */
package org.mule.tooling.messageflow.handler;

import org.mule.tooling.model.messageflow.MessageFlowNode;

public interface IGoToImplementationHandler {

	void execute(MessageFlowNode messageFlowNode);

}
