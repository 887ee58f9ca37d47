/*
 * Toolbar command that opens the dialog for managing Mule module updates. It is enabled only while
 * the workspace has at least one Mule application project. The static opener records an analytics
 * event tagged with the toolbar origin and then shows the dialog.
 */
package org.mule.tooling.maven.ui.command;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.maven.ui.MuleModulesUpdateDialog;

public class OpenManageModulesDialogHandler extends AbstractHandler {

    @Override
    public boolean isEnabled() {
        try {
            // This runs on each enablement query, and a failure to read the projects is logged and
            // disables the command.
            return !MuleRuntime.getMuleApplicationProjects().isEmpty();
        } catch (CoreException e) {
            MuleCorePlugin.logError("Manage Mule Modules toolbar access won't be enabled because projects couldn't be accessed", e);
            return false;
        }
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        openManageModulesDialog();
        return null;
    }

    public static void openManageModulesDialog() {
        AnalyticsRecordsFactory.single(Events.MULE_MODULES_UPDATE_DIALOG_OPENED)
                .addMetadata("origin", "toolbar")
                .track();
        // Display.getCurrent is null off the UI thread, so this must be called on it.
        new MuleModulesUpdateDialog(Display.getCurrent().getActiveShell()).open();
    }

}
