/*
 * Runs the billable-flows introspection for the Mule project selected in the Package Explorer and
 * shows the resulting flows in a dialog. The command is enabled only while a project is selected.
 * `execute` installs the project into the tooling workspace, builds a tooling client for the
 * shared tooling instance and opens a tooling application on the installed project. It queries
 * that application's introspection service and opens the dialog. Both tooling resources are closed
 * when the work ends, and any failure is logged rather than rethrown.
 */
package org.mule.tooling.client.handler;

import static org.mule.tooling.core.MuleCorePlugin.logError;
import static org.mule.tooling.ui.utils.UiUtils.getSelectedMuleProjectInPackageExplorer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.client.ToolingClientFactory;
import org.mule.tooling.client.api.IntrospectionToolingService;
import org.mule.tooling.client.api.ToolingApplication;
import org.mule.tooling.client.api.ToolingClient;
import org.mule.tooling.client.api.introspection.IntrospectionAPIResponse;
import org.mule.tooling.client.startup.ToolingManager;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.runtime.controller.IMuleInstance;
import org.mule.tooling.runtime.tooling.ToolingProject;
import org.mule.tooling.runtime.tooling.ToolingWorkspace;
import org.mule.tooling.ui.project.FlowCountDialog;
import org.mule.tooling.ui.utils.UiUtils;

public class BillableFlowsServiceHandler extends AbstractHandler {

    @Override
    public boolean isEnabled() {
        // The enablement check asks for the selection each time, so the command follows whatever
        // project is selected at that moment.
        if (getSelectedMuleProjectInPackageExplorer() != null) {
            return true;
        }
        return false;
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        final IMuleProject muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();
        ToolingWorkspace workspace = ToolingWorkspace.getInstance();
        try {
            // The installed project is a resource. It stays open for as long as the application
            // built from it, and it is closed last, after the application.
            try (ToolingProject toolingProject = workspace.install(muleProject)) {
                final IMuleInstance toolingInstance = ToolingManager.getInstance().getToolingInstance();

                ToolingClient toolingClient = ToolingClientFactory.buildToolingClient(toolingInstance, muleProject);

                try (ToolingApplication toolingApplication = toolingClient.newToolingApplication(toolingProject)) {
                    IntrospectionToolingService introspectionService = toolingApplication.getIntrospectionService();

                    IntrospectionAPIResponse introspectionAPIResponse = introspectionService.getBillableFlows();
                    // `Display.getCurrent()` returns a display only on the UI thread, so the
                    // dialog is parented to the active shell of the thread running the command.
                    new FlowCountDialog(Display.getCurrent().getActiveShell(),
                            introspectionAPIResponse.getFlows(), muleProject.getName())
                            .open();
                }
            }
        } catch (Exception e) {
            // Every failure is caught here, from installing the project to opening the dialog; it
            // is logged and not passed back to the command framework.
            logError("Error while trying to resolve billable flows", e);
        }
        // The handler returns null whether it succeeds or fails, so callers cannot tell the two
        // outcomes apart from the return value.
        return null;
    }

}
