/*
 * Opens the add-dependency wizard for the Mule project selected in the Package Explorer. The
 * wizard is built in standard mode, so the picked dependency is not marked as shared, and the
 * command does nothing when no project is selected.
 */
package org.mule.tooling.maven.ui.command;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.ui.dependency.AddMavenDependencyWizard;
import org.mule.tooling.maven.ui.dependency.MavenDependencyWizardDialog;
import org.mule.tooling.ui.utils.UiUtils;

public class AddMavenDependency extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // This is null when the selection is not a Mule project, and that case is skipped without
        // any message.
        final IMuleProject muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();
        if (muleProject != null) {
            final Shell shell = PlatformUI.getWorkbench()
                                          .getActiveWorkbenchWindow()
                                          .getShell();
            final WizardDialog wizardDialog = new MavenDependencyWizardDialog(shell, AddMavenDependencyWizard.forStandardDependency(muleProject));
            wizardDialog.open();
        }
        return null;
    }

}
