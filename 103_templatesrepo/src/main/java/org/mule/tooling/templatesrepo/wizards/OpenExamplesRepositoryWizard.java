/*
 * Acts as a new-project wizard with no pages of its own: finishing it tracks an example-import
 * analytics event, then executes the library command created with the "example" argument.
 */
package org.mule.tooling.templatesrepo.wizards;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.templatesrepo.OpenLibraryCommand;

public class OpenExamplesRepositoryWizard extends Wizard implements INewWizard {
  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    // Nothing to initialize
  }

  @Override
  public boolean performFinish() {
    AnalyticsRecordsFactory.single(Events.IMPORT_EXAMPLE_PROJECT).track();
    OpenLibraryCommand.create("example").execute();
    // Returning true tells JFace the finish was accepted, so the wizard dialog closes.
    return true;
  }
}
