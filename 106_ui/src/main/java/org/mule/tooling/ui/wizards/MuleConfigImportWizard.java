/*
 * Import wizard that copies an external Mule configuration file into a project. The constructor
 * binds a persistent dialog-settings section. init resolves a project from the workbench
 * selection, and addPages passes that project to MuleConfigImportWizardPage, where null makes the
 * page offer a project chooser. Finish is delegated to the page, which runs the copy through this
 * wizard's container.
 */
package org.mule.tooling.ui.wizards;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.MuleUIPlugin;

/**
 * Wizard used to import external configuration files into Mule projects.
 *
 */
public class MuleConfigImportWizard extends Wizard implements IImportWizard {

    private static final String MULE_CONFIG_SECTION = "MuleConfigImportWizard";

    private IMuleProject selected;
    private MuleConfigImportWizardPage mainPage;

    public MuleConfigImportWizard() {
        // Turns on the progress area that the page's getContainer().run call reports into.
        setNeedsProgressMonitor(true);
        IDialogSettings workbenchSettings = MuleUIPlugin.getDefault().getDialogSettings();
        // The section is created only on first use, so later runs reuse the same stored settings.
        IDialogSettings wizardSettings = workbenchSettings.getSection(MULE_CONFIG_SECTION);
        if (wizardSettings == null) {
            wizardSettings = workbenchSettings.addNewSection(MULE_CONFIG_SECTION);
        }
        setDialogSettings(wizardSettings);
    }

    @Override
    public void addPages() {
        super.addPages();

        // selected may be null here, in which case the page adds a project combo.
        mainPage = new MuleConfigImportWizardPage(selected);
        addPage(mainPage);
    }

    /** {@inheritDoc} */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        try {
            selected = CoreUtils.getMuleProjectForSelection(selection);
        } catch (CoreException e) {
            // After the error, selected stays null and the user must pick the project on the page.
            MuleUIPlugin.openError(getShell(), e);
        }
    }

    /** {@inheritDoc} */
    public boolean performFinish() {
        return mainPage.performFinish();
    }
}
