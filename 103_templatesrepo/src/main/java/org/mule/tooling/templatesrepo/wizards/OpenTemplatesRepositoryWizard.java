/*
 * Does the same as the examples wizard, but for templates: init keeps no state, and finishing
 * tracks a template-import event before executing the library command created with "template".
 */
package org.mule.tooling.templatesrepo.wizards;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.templatesrepo.OpenLibraryCommand;

public class OpenTemplatesRepositoryWizard extends Wizard implements INewWizard {
  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    // Nothing to initialize
  }

  @Override
  public boolean performFinish() {
    AnalyticsRecordsFactory.single(Events.IMPORT_TEMPLATE_PROJECT).track();
    OpenLibraryCommand.create("template").execute();
    // Returning true accepts the finish and lets JFace close the dialog; no path here returns
    // false.
    return true;
  }

}
