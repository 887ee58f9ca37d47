/*
 * Supplies the context-menu actions for a component node; the returned list holds a single action
 * that opens the Java class configured on the node.
 */
package org.mule.tooling.ui.modules.core.pattern.component;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IWorkbenchPart;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.IMessageFlowActionDelegate;
import org.mule.tooling.messageflow.module.MessageFlowNodeAction;
import org.mule.tooling.model.messageflow.MessageFlowNode;

/**
 * Provide all the actions to use on context menu
 *
 *
 */
public class ComponentActionDelegate implements IMessageFlowActionDelegate {
    public List<MessageFlowNodeAction> createActions(IMuleProject muleProject, MessageFlowNode node, IWorkbenchPart part)
            throws CoreException {
        List<MessageFlowNodeAction> results = new ArrayList<MessageFlowNodeAction>();
        // A new action is built on each call, and it reads the class name from the node's
        // properties as it is constructed.
        results.add(new OpenComponentClassAction(muleProject, node, part));
        return results;
    }
}
