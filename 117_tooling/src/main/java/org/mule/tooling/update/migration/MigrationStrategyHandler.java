/*
 * Handles a command by collecting every project in the workspace and asking the
 * MigrationStrategyManager singleton whether any needs migration. If one does, the whole list goes
 * to the manager for checking and applying; otherwise an up-to-date message is shown.
 */
package org.mule.tooling.update.migration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Handler for the migration process 
 */
public class MigrationStrategyHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    List<IProject> projectsForMigration = new ArrayList<>(Arrays.asList(ResourcesPlugin.getWorkspace().getRoot().getProjects()));
    boolean anyProjectApplyForMigration = MigrationStrategyManager.getInstance().anyProjectAppliesForMigration(projectsForMigration);
    if (anyProjectApplyForMigration) {
      MigrationStrategyManager.getInstance().checkAndApplyMigrationFor(projectsForMigration);
    } else {

      // Display.getCurrent() is set only on the UI thread; from other threads it is null, so the
      // default display is used.
      Display display = Display.getCurrent() == null ? Display.getDefault() : Display.getCurrent();
      // asyncExec queues the message box on the UI thread, so execute returns without waiting for
      // it.
      display.asyncExec(new Runnable() {
        @Override
        public void run() {
          MessageDialog.openInformation(display.getActiveShell(), "Anypoint Studio", "All the open projects are already up to date");
        }
      });
    }

    // Both branches end here and return null, carrying no result.
    return null;
  }
}
