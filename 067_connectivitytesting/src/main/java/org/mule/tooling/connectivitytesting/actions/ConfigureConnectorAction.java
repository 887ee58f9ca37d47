/*
 * Opens the standard element editor for the connector selected in the connection explorer, inside
 * the Mule design context of the manager's current project, and refreshes the view afterwards.
 */
package org.mule.tooling.connectivitytesting.actions;

import java.util.concurrent.Callable;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.mule.tooling.connectivitytesting.views.IViewerProvider;
import org.mule.tooling.connectivitytesting.views.model.ConnectivityTestingManager;
import org.mule.tooling.connectivitytesting.views.model.MessageFlowNodeItem;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.modules.core.utils.UiUtils;

public class ConfigureConnectorAction extends Action {

    /**
     * Used as both tooltip and label.
     */
    private static final String CONFIGURE_THE_SELECTED_CONNECTOR = "Configure";
    private IViewerProvider viewerProvider;

    private IWorkbenchPartSite site;

    public ConfigureConnectorAction(IViewerProvider viewerProvider, IWorkbenchPartSite site) {
        this.viewerProvider = viewerProvider;
        setSite(site);
        setToolTipText(CONFIGURE_THE_SELECTED_CONNECTOR);
        setText(CONFIGURE_THE_SELECTED_CONNECTOR);
        setImageDescriptor(MuleImages.DESC_SETTINGS);
    }

    public void run() {
        AnalyticsRecordsFactory.single("USING_CONNECTION_EXPLORER").track();
        // Shell and project are taken before the callable, because the anonymous class can only
        // use final locals.
        final Shell shell = getSite().getShell();
        final IMuleProject muleProject = ConnectivityTestingManager.getManager().getMuleProject();
        StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                // The selection is read when the callable runs, and its item supplies both the
                // node to edit and the configuration that holds it.
                MessageFlowNodeItem messageFlowNodeItem = viewerProvider.getConnectorItemSelected();

                MessageFlowNode messageFlowNode = messageFlowNodeItem.getMessageFlowNode();
                MuleConfiguration muleConfiguration = messageFlowNodeItem.getMuleConfiguration();

                // Editing happens through the shared UI helper; this action adds only the
                // analytics record, the design context and the refresh.
                UiUtils.doEditElement(shell, muleProject, messageFlowNode, muleConfiguration);

                // Refreshes so that the explorer shows any name or property changes made in the
                // edit dialog.
                viewerProvider.getViewer().refresh();
                return null;
            }
        }, muleProject);
    }

    public void setSite(IWorkbenchPartSite site) {
        this.site = site;
    }

    public IWorkbenchPartSite getSite() {
        return site;
    }

}
