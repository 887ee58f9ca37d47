/*
 * Contributes context menu actions for the selected message flow node.
 */
package org.mule.tooling.messageflow.editor;

import org.eclipse.jface.action.IMenuManager;
import org.mule.tooling.model.messageflow.MessageFlowNode;

public interface IMessageFlowNodeContextMenuProvider {

	void addActionsForNode(IMenuManager menuManager, MessageFlowNode selectedNode);

}
