/*
 * Handler that opens the Mule project properties page for the project selected in the Package
 * Explorer, with the active workbench window's shell as parent. Unlike OpenDependenciesPage, it
 * sends no analytics event and keeps AbstractHandler's default enablement.
 */
package org.mule.tooling.ui.command;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.utils.UiUtils;

public class OpenMuleProjectPropertyPage extends AbstractHandler {

    private static final String PROJECT_PROPERTYPAGE_ID = "org.mule.tooling.ui.projectproperties";

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        final IMuleProject muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();

        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // The two trailing nulls leave the displayed page list and the page data unset.
        PreferencesUtil.createPropertyDialogOn(shell, muleProject.getProject(), PROJECT_PROPERTYPAGE_ID, null, null).open();

        return null;
    }
}
