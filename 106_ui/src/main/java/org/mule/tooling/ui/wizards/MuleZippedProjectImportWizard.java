/*
 * Wizard that imports a Mule project from a deployable archive through one
 * MuleZippedProjectImportPage, created with MuleProjectImportPage's page id. Finishing is handed
 * entirely to that page's performFinish, and cancelling is always allowed.
 */
package org.mule.tooling.ui.wizards;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.mule.tooling.ui.MuleUIPlugin;

public class MuleZippedProjectImportWizard extends Wizard implements IImportWizard {

  private final static String MULE_PROJECT_SECTION = "MuleZippedProjectImportWizard";

  private MuleZippedProjectImportPage mainPage;

  /**
   * Uses this wizard's own section of the plugin's dialog settings and creates that section the
   * first time it is missing.
   */
  public MuleZippedProjectImportWizard() {
    setNeedsProgressMonitor(true);
    IDialogSettings workbenchSettings = MuleUIPlugin.getDefault().getDialogSettings();
    IDialogSettings wizardSettings = workbenchSettings.getSection(MULE_PROJECT_SECTION);
    if (wizardSettings == null) {
      wizardSettings = workbenchSettings.addNewSection(MULE_PROJECT_SECTION);
    }
    setDialogSettings(wizardSettings);
  }

  @Override
  public void addPages() {
    super.addPages();
    mainPage = new MuleZippedProjectImportPage(MuleProjectImportPage.PAGE_ID);
    addPage(mainPage);
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    setWindowTitle("Mule Import from Deployable Archive");
  }

  @Override
  public boolean performCancel() {
    return true;
  }

  @Override
  public boolean performFinish() {
    return mainPage.performFinish();
  }

}
