/*
 * Tests the connection of the connector selected in the connection explorer by delegating to the
 * flow editor's connection-test action. The action's label and enabled state depend on whether the
 * project's server is at least version 3.4.0 and on the connectivity status of the selected node.
 */
package org.mule.tooling.connectivitytesting.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPartSite;
import org.mule.tooling.connectivitytesting.views.IViewerProvider;
import org.mule.tooling.connectivitytesting.views.model.ConnectivityTestingManager;
import org.mule.tooling.connectivitytesting.views.model.MessageFlowNodeItem;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.messageflow.action.TestConnectorConnectionFromMuleConfigAction;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.modules.core.metadata.ConnectivityStatus;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;

public class TestConnectionAction extends Action {

    private static final String TEST_CONNECTION = "Test connection";
    /**
     * Captured once in the constructor and reused by isEnabled, so a later change of the project's
     * server is not seen by this action.
     */
    private IServerDefinition currentServerDefinition;
    private IViewerProvider viewerProvider;

    private IWorkbenchPartSite site;

    @SuppressWarnings("restriction")
    public TestConnectionAction(IViewerProvider viewerProvider, IWorkbenchPartSite site) {
        this.viewerProvider = viewerProvider;
        setSite(site);
        setToolTipText(TEST_CONNECTION);
        setImageDescriptor(MuleImages.DESC_RUN_IMAGE);

        final IMuleProject muleProject = ConnectivityTestingManager.getManager().getMuleProject();
        currentServerDefinition = muleProject.getServerDefinition();
        // An older server keeps the action visible but changes the label to say which server
        // version is required.
        if (!serverMeetsRequiredVersion(muleProject.getServerDefinition())) {
            setText(TEST_CONNECTION + " (needs Mule ESB 3.4+ Server)");
        } else {
            setText(TEST_CONNECTION);
        }
    }

    private boolean serverMeetsRequiredVersion(IServerDefinition serverDefinition) {
        // Only the sign of the comparison matters: for example, a 3.3.x server compares below
        // 3.4.0, gives a negative value and so returns false, while 3.4.0 itself gives zero and
        // passes.
        if (serverDefinition.compareVersionTo("3.4.0") >= 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isEnabled() {
        // Returning early with no selection keeps the node lookup below from running on a null
        // item.
        if (viewerProvider.getConnectorItemSelected() == null) {
            return false;
        }
        MessageFlowNode messageFlowNode = viewerProvider.getConnectorItemSelected().getMessageFlowNode();
        ConnectivityStatus connectivityTestingStatus = MetadataHelpers.getConnectivityTestingStatus(messageFlowNode);
        // All three conditions must hold: a server of at least 3.4.0, a node whose connectivity
        // testing is not disabled, and a selected item.
        return serverMeetsRequiredVersion(currentServerDefinition)
                && connectivityTestingStatus != ConnectivityStatus.DISABLED
                && viewerProvider.getConnectorItemSelected() != null;
    }

    public void run() {
        AnalyticsRecordsFactory.single("USING_CONNECTION_EXPLORER").track();

        // The project is read afresh on each run, unlike the server definition cached in the
        // constructor.
        IMuleProject muleProject = ConnectivityTestingManager.getManager().getMuleProject();

        MessageFlowNodeItem messageFlowNodeItem = viewerProvider.getConnectorItemSelected();
        MessageFlowNode messageFlowNode = messageFlowNodeItem.getMessageFlowNode();
        MuleConfiguration muleConfiguration = messageFlowNodeItem.getMuleConfiguration();
        // Items without their own configuration fall back to the configuration shown in the active
        // flow editor; with no such editor, the configuration stays null and is passed on
        // unchanged.
        if (muleConfiguration == null) {
            MessageFlowEditor activePage = MessageFlowUtils.getFlowEditorFromActivePage();
            if (activePage != null) {
                muleConfiguration = (MuleConfiguration) activePage.getModelRoot().getEntity();
            }
        }
        // All of the actual connection test is done by this delegate, with the resolved project,
        // configuration and node.
        TestConnectorConnectionFromMuleConfigAction testConnectorConnectionAction = new TestConnectorConnectionFromMuleConfigAction(
                muleProject, muleConfiguration, messageFlowNode);
        testConnectorConnectionAction.run();
    }

    public void setSite(IWorkbenchPartSite site) {
        this.site = site;
    }

    public IWorkbenchPartSite getSite() {
        return site;
    }

}
