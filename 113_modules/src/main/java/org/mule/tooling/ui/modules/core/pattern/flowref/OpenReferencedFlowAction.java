/*
 * Context action that opens the flow a flow reference node names. The name is read once from the
 * node's properties when the action is built, and an empty name disables the action. run resolves
 * the name through the project's configuration cache and opens the containing file in an editor.
 * It then selects the flow when that editor is the multi-page message flow editor. A failed lookup
 * and any core exception are each reported in an error dialog.
 */
package org.mule.tooling.ui.modules.core.pattern.flowref;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.cache.IMuleConfigurationsCache;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.module.MessageFlowNodeAction;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.utils.Pair;

public class OpenReferencedFlowAction extends MessageFlowNodeAction {

    private String flowName;

    public OpenReferencedFlowAction(IMuleProject muleProject, MessageFlowNode node, IWorkbenchPart part) {
        super(muleProject, node, part);
        PropertyCollectionMap props = new PropertyCollectionMap(node.getProperties());
        // A missing name property yields the empty default, which disables the action.
        flowName = props.getProperty("name", "");
    }

    @Override
    protected void init() {
        super.init();
        setText("Open Referenced Flow");
        setDescription("Opens the referenced flow.");
        setImageDescriptor(MuleImages.DESC_MULE_SMALL);
    }

    /**
     * Enabled only for a non-empty name; isEmpty treats a whitespace-only name as set.
     */
    protected boolean calculateEnabled() {
        return ! StringUtils.isEmpty(flowName);
    }

    public void run() {
        // Repeats the enablement test, so run does nothing for an empty name.
        if (!StringUtils.isEmpty(flowName)) {
            try {
                // The flow is looked up in the project's configurations on every run. This is an
                // exact, case-sensitive match; if several files declare the name, the first is used.
                IMuleConfigurationsCache configurations = getMuleProject().getConfigurationsCache();
                Pair<MuleConfiguration, Container> flow = configurations.searchMuleFlowByName(flowName);
                // A null search result and a flow with no resolved file both lead to the error
                // dialog below.
                IFile flowRes = flow != null ? configurations.getConfigurationFile(flow.getLeft()) : null;
                if (flowRes != null) {
                    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                    // Without an active page nothing is opened and no error is shown.
                    if (page != null) {
                        IEditorPart editor = IDE.openEditor(page, flowRes);
                        // Any other editor type is left open without selecting the flow.
                        if (editor instanceof MultiPageMessageFlowEditor) {
                            MultiPageMessageFlowEditor mpe = (MultiPageMessageFlowEditor) editor;
                            MessageFlowEditor flowEditor = mpe.getFlowEditor();
                            flowEditor.selectFlowByName(flowName);
                        }
                    }
                }
                else {
                    IStatus status = MuleCorePlugin.createStatus(IStatus.ERROR,
                            "Unable to locate flow: " + flowName, null);
                    ErrorDialog.openError(getWorkbenchPart().getSite().getShell(), "Error",
                            "Referenced flow can not be opened", status);
                }
            }
            catch (CoreException e) {
                // A CoreException from the cache lookup or from IDE.openEditor is shown with its
                // own status.
                ErrorDialog.openError(getWorkbenchPart().getSite().getShell(), "Error",
                        "Unable to open referenced flow.", e.getStatus());
            }
        }
    }
}
