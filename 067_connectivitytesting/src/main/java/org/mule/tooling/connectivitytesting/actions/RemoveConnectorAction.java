/*
 * Deletes the global connector elements selected in the connection explorer after a single yes/no
 * confirmation. Each item is removed either through the active flow editor's command stack, when
 * the item carries no configuration, or directly on its own configuration, which is then written
 * back to its XML file. After each removal the XML editor is resynchronised from the model.
 */
package org.mule.tooling.connectivitytesting.actions;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.connectivitytesting.views.IViewerProvider;
import org.mule.tooling.connectivitytesting.views.model.ConnectivityTestingManager;
import org.mule.tooling.connectivitytesting.views.model.MessageFlowNodeItem;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.command.DeleteGlobalElementCommand;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;

public class RemoveConnectorAction extends Action {

    private static final String REMOVE_SELECTED_CONNECTOR = "Remove";
    private IViewerProvider viewerProvider;

    private IWorkbenchPartSite site;

    public RemoveConnectorAction(IViewerProvider viewerProvider, IWorkbenchPartSite site) {
        this.viewerProvider = viewerProvider;
        setSite(site);
        setToolTipText(REMOVE_SELECTED_CONNECTOR);
        setText(REMOVE_SELECTED_CONNECTOR);
        ISharedImages workbenchImages = PlatformUI.getWorkbench().getSharedImages();
        setImageDescriptor(workbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
        // A separate greyed icon is registered for when the action is disabled.
        setDisabledImageDescriptor(workbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
    }

    public void run() {
        AnalyticsRecordsFactory.single("USING_CONNECTION_EXPLORER").track();
        final Shell shell = getSite().getShell();
        final IMuleProject muleProject = ConnectivityTestingManager.getManager().getMuleProject();

        List<MessageFlowNodeItem> messageNodeSelected = viewerProvider.getConnectorItemsSelected();
        // Only a null list stops the action before the prompt; an empty list still shows the
        // question and then removes nothing.
        if (messageNodeSelected == null) {
            return;
        }
        // One answer covers every selected item; answering no makes the loop below pass over all
        // of them without changes.
        boolean res = MessageDialog.openQuestion(shell, REMOVE_SELECTED_CONNECTOR,
            "Are you sure you want to remove the selected connector/s?");

        // The try wraps the whole loop, so a CoreException on one item skips every item after it.
        try {
            for (MessageFlowNodeItem messageFlowNodeItem : messageNodeSelected) {

                MessageFlowNode messageFlowNode = messageFlowNodeItem.getMessageFlowNode();

                if (res) {
                    DeleteGlobalElementCommand cmd = null;

                    MuleConfiguration muleConfiguration = messageFlowNodeItem.getMuleConfiguration();

                    // An item without its own configuration is taken to belong to the
                    // configuration open in the active flow editor, and it is removed there so
                    // that the deletion can be undone in that editor.
                    if (muleConfiguration == null) {
                        MessageFlowEditor activePage = MessageFlowUtils.getFlowEditorFromActivePage();
                        MuleConfigurationDecorator modelRoot = activePage.getModelRoot();
                        // Each selected node is cast to a global element; only global elements can
                        // be passed to the delete command.
                        cmd = new DeleteGlobalElementCommand(modelRoot, (GlobalElement) messageFlowNode);
                        activePage.getEditDomain().getCommandStack().execute(cmd);

                    } else {
                        // With a known configuration, the model is changed directly and persisted,
                        // since no editor's command stack is involved.
                        MuleConfigurationDecorator mci = new MuleConfigurationDecorator(muleConfiguration);
                        cmd = new DeleteGlobalElementCommand(mci, (GlobalElement) messageFlowNode);

                        cmd.execute();

                        MuleResourceUtils.updateXmlFileFromMuleConfig(muleProject, muleConfiguration);
                        // The viewer is refreshed only on this branch; the editor branch relies on
                        // the editor's own model change.
                        viewerProvider.getViewer().refresh();
                    }
                    // Runs for both branches, once per removed item.
                    MessageFlowUtils.updateXMLEditorFromMuleConfiguration();

                }
            }
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    public void setSite(IWorkbenchPartSite site) {
        this.site = site;
    }

    public IWorkbenchPartSite getSite() {
        return site;
    }
}
