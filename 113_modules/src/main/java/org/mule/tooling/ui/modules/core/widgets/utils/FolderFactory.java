/*
 * Opens an SWT directory dialog on the active shell and returns the chosen folder path, or null
 * when the user cancels; the attribute context is not used.
 */
package org.mule.tooling.ui.modules.core.widgets.utils;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValueFactory;

public class FolderFactory implements IValueFactory {

	@Override
	public Object getValue(AttributeContext context) {
		DirectoryDialog dialog = new DirectoryDialog(Display.getCurrent().getActiveShell());
		return dialog.open();
	}

	@Override
	public String getName() {
		return "Folder chooser";
	}

}
