package org.mule.tooling.templatesrepo.views;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells the user that a template or example of the library could not be opened in the studio.
 */
public class TemplatesRepositoryErrorDialog extends MessageDialog {

	public TemplatesRepositoryErrorDialog(Shell parentShell, String title, String message) {
		super(parentShell, title, null, message, MessageDialog.ERROR, 0, "OK");
	}
}
