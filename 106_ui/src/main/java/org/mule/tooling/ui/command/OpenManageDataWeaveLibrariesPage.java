/*
 * Handler for the DataWeave libraries page that binds the base dependency handler to that page id,
 * its origin parameter id and the MANAGE_DW_LIBRARIES event, all through one shared command
 * instance.
 */
package org.mule.tooling.ui.command;

import org.mule.tooling.core.analytics.Events;

public class OpenManageDataWeaveLibrariesPage extends OpenDependenciesPage {

    private static final String PROPERTYPAGE_ID = "org.mule.tooling.maven.ui.dataweavemodules";
    private static final String COMMAND_PARAMETER_ID = "org.eclipse.ui.commands.manageDataWeaveLibrariesOrigin";

    private static final IDependencyViewCommand DEPENDENCY_VIEW_COMMAND = new DependencyViewCommand(PROPERTYPAGE_ID, COMMAND_PARAMETER_ID, Events.MANAGE_DW_LIBRARIES);

    public OpenManageDataWeaveLibrariesPage() {
        super(DEPENDENCY_VIEW_COMMAND);
    }
}
