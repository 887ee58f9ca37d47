/*
 * Opens a native file dialog filtered to the valid RAML extensions and returns the chosen absolute
 * path, or null when the user cancels. A non-null previous path becomes the folder the dialog
 * starts in.
 */
package org.mule.tooling.rest.consumer.editor.global.raml;

import java.util.List;

import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.rest.consumer.HttpConstants;

public class FromFileRamlLocator implements RamlLocator {

	private Shell parentShell;
	private String previousPath;

	public FromFileRamlLocator(Shell parentShell, String previousPath) {
		this.parentShell = parentShell;
		this.previousPath = previousPath;
	}

	public String execute() {
		FileDialog dialog = new FileDialog(parentShell);
		List<String> validExtensions = HttpConstants.RAML_VALID_EXTENSIONS;
		dialog.setFilterExtensions(validExtensions.toArray(new String[validExtensions.size()]));
		if (null != previousPath)
			dialog.setFilterPath(previousPath);
		String result = dialog.open();
		return result;
	}
}
