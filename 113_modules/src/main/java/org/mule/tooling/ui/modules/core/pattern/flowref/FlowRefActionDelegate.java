/*
 * Supplies the actions offered for a flow reference node. Each call builds a fresh list holding
 * one action that opens the referenced flow, bound to the given project, node and workbench part.
 */
package org.mule.tooling.ui.modules.core.pattern.flowref;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IWorkbenchPart;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.IMessageFlowActionDelegate;
import org.mule.tooling.messageflow.module.MessageFlowNodeAction;
import org.mule.tooling.model.messageflow.MessageFlowNode;

public class FlowRefActionDelegate implements IMessageFlowActionDelegate {

    public List<MessageFlowNodeAction> createActions(IMuleProject muleProject, MessageFlowNode node, IWorkbenchPart part) throws CoreException {
        List<MessageFlowNodeAction> results = new ArrayList<MessageFlowNodeAction>();
        results.add(new OpenReferencedFlowAction(muleProject, node, part));
        return results;
    }
}
