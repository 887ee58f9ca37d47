package org.mule.tooling.dfl.ui.wizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.mule.tooling.dfl.ui.utils.Messages;

/**
 * The "New" wizard page allows setting the container for the new file as well
 * as the file name.
 */

public class NewDFLWizardPage extends WizardNewFileCreationPage {

	private static final String PAGE_NAME = "NewDFLWizardPage";

	public NewDFLWizardPage(IStructuredSelection selection) {
		// The page name identifies this page in the wizard; the selection preselects the parent
		// container.
		super(PAGE_NAME, selection);
		setTitle(Messages.NewDFLWizardPage_PageTitle);
		// The same description text is shown both as message and as description.
		setMessage(Messages.NewDFLWizardPage_Description);
		setDescription(Messages.NewDFLWizardPage_Description);
		
	}

}
