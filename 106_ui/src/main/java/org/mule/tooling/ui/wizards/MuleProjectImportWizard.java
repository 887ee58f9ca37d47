/*
 * Eclipse import wizard with one page: the constructor attaches a persisted dialog-settings
 * section, addPages builds the page, and finishing delegates entirely to that page.
 */
package org.mule.tooling.ui.wizards;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.mule.tooling.ui.MuleUIPlugin;

public class MuleProjectImportWizard extends Wizard implements IImportWizard {

  private static final String MULE_PROJECT_SECTION = "MuleProjectImportWizard";

  private MuleProjectImportPage mainPage;

  public MuleProjectImportWizard() {
    setNeedsProgressMonitor(true);
    IDialogSettings workbenchSettings = MuleUIPlugin.getDefault().getDialogSettings();
    // getSection returns null the first time the wizard runs, so the section is created once and
    // reused on later runs, keeping page settings between sessions.
    IDialogSettings wizardSettings = workbenchSettings.getSection(MULE_PROJECT_SECTION);
    if (wizardSettings == null) {
      wizardSettings = workbenchSettings.addNewSection(MULE_PROJECT_SECTION);
    }
    setDialogSettings(wizardSettings);
  }

  @Override
  public void addPages() {
    super.addPages();
    // mainPage is assigned only here, so performFinish depends on addPages having run first.
    mainPage = new MuleProjectImportPage(MuleProjectImportPage.PAGE_ID);
    addPage(mainPage);
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
    setWindowTitle("Mule Import");
  }

  @Override
  public boolean performCancel() {
    // Returning true lets cancel close the wizard with no cleanup.
    return true;
  }

  @Override
  public boolean performFinish() {
    return mainPage.performFinish();
  }

}
