/*
 * Command handler that opens a project property page for the Mule project selected in the Package
 * Explorer and records an analytics event for the action. Each subclass constructor passes in an
 * IDependencyViewCommand that decides which page opens and which event is sent, so one handler
 * serves several pages. On execute the metric is sent first, then the property dialog opens on the
 * active workbench window's shell.
 */
package org.mule.tooling.ui.command;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.utils.UiUtils;

public class OpenDependenciesPage extends AbstractHandler {

    /**
     * Keeps which page is opened and which event is recorded apart from the handler logic;
     * DependencyViewCommand is the standard implementation.
     */
    public interface IDependencyViewCommand {

        void openManageDependencyPage(Shell shell, IProject project, Object data);

        void sendMetric(IMuleProject muleProject, ExecutionEvent event);
    }

    final IDependencyViewCommand viewCommand;

    public OpenDependenciesPage(IDependencyViewCommand depViewCommand) {
        this.viewCommand = depViewCommand;
    }

    @Override
    public boolean isEnabled() {
        // The handler is enabled only while the Package Explorer selection resolves to a Mule
        // project.
        final IMuleProject muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();
        if (muleProject != null) {
            return true;
        }
        return false;
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        final IMuleProject muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();

        // The metric is sent before the dialog is created, so it is recorded even if the dialog is
        // later cancelled.
        viewCommand.sendMetric(muleProject, event);

        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        final IProject project = muleProject.getProject();

        // No data is handed to the page here; OpenManageModulesPropertyPage's static helper is the
        // route for callers that need to pass data.
        viewCommand.openManageDependencyPage(shell, project, null);

        return null;
    }

    public static class DependencyViewCommand implements IDependencyViewCommand {

        /**
         * propertyPageId names the page the dialog opens on, commandId is the command parameter
         * whose value becomes the "origin" metadata, and eventId identifies the analytics record.
         */
        private final String propertyPageId;
        private final String commandId;

        private final String eventId;

        public DependencyViewCommand(final String propertyPageId, final String commandId, final String eventId) {
            this.propertyPageId = propertyPageId;
            this.commandId = commandId;
            this.eventId = eventId;
        }

        @Override
        public void openManageDependencyPage(final Shell shell, final IProject project, final Object data) {
            PreferencesUtil.createPropertyDialogOn(shell, project, this.propertyPageId, null, data).open();
        }

        @Override
        public void sendMetric(final IMuleProject muleProject, final ExecutionEvent executionEvent) {
            // getParameter returns null when the command ran without the commandId parameter, so
            // origin can be null.
            AnalyticsRecordsFactory.single(this.eventId, muleProject)
                .addMetadata("origin", executionEvent.getParameter(this.commandId))
                .track();
        }
    }

}
