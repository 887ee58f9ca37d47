/*
 * Builds the actions offered for a message flow node, returning at most one: a metadata-cache
 * reset action. The action is added only when the editor's selection holds exactly one edit part,
 * that part wraps this same node, and the node is an external contribution for the project's
 * server definition. Otherwise the list comes back empty. The workbench part is cast straight to
 * MessageFlowEditor, so callers must pass that editor type.
 */
package org.mule.tooling.messageflow.module;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.model.messageflow.MessageFlowNode;

public class ExternaContributionModuleDelegate implements IMessageFlowActionDelegate {

    @Override
    public List<MessageFlowNodeAction> createActions(IMuleProject muleProject, MessageFlowNode node,
            IWorkbenchPart part) throws CoreException {
        final List<MessageFlowNodeAction> results = new ArrayList<>();
        IEditorPart editor = (IEditorPart) part;
        MessageFlowEditor flowEditor = (MessageFlowEditor) editor;
        final IStructuredSelection selection = (IStructuredSelection) flowEditor.getViewer().getSelection();
        if (selection.size() == 1) {
            Object selected = selection.getFirstElement();
            if (selected instanceof EntityEditPart) {
                Object selModel = ((EntityEditPart<?>) selected).getEntity();
                if (selModel instanceof MessageFlowNode) {
                    var flowNode = (MessageFlowNode) selModel;
                    // Identity comparison: an equal but distinct node object does not qualify.
                    if (node == flowNode
                            && CoreUtils.isExternalContribution(node, muleProject.getServerDefinition())) {
                        results.add(new ResetMetadataCacheAction(node, muleProject));
                    }
                }
            }
        }

        return results;
    }

}
