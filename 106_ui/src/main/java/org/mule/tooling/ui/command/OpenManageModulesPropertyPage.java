/*
 * Handler for the project modules page, set up the same way as the DataWeave libraries handler but
 * with the modules page and the MANAGE_MODULES event.
 */
package org.mule.tooling.ui.command;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.analytics.Events;

public class OpenManageModulesPropertyPage extends OpenDependenciesPage {

    private static final String PROPERTYPAGE_ID = "org.mule.tooling.maven.ui.projectmodules";
    private static final String COMMAND_PARAMETER_ID = "org.eclipse.ui.commands.manageModulesOrigin";

    private static final IDependencyViewCommand DEPENDENCY_VIEW_COMMAND = new DependencyViewCommand(PROPERTYPAGE_ID, COMMAND_PARAMETER_ID, Events.MANAGE_MODULES);

    public OpenManageModulesPropertyPage() {
        super(DEPENDENCY_VIEW_COMMAND);
    }

    /**
     * Opens the same modules page directly with data from the caller, bypassing the handler, so no
     * analytics event is sent.
     */
    public static void openManageModulesPropertyPage(final Shell shell, final IProject project, final Object data) {
        DEPENDENCY_VIEW_COMMAND.openManageDependencyPage(shell, project, data);
    }
}
