/*
 * Gives a JFace structured viewer the saved path strings from a WizardSettings input, keeping only
 * those whose parent directory exists on disk.
 */
package org.mule.tooling.ui.jface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.mule.tooling.ui.wizards.WizardSettings;

public class ProjectExportWizardContentProvider implements IStructuredContentProvider {

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement == null){
			return new Object[0];
		}
		// A non-null input that is not WizardSettings fails here with a ClassCastException.
		WizardSettings settings = (WizardSettings) inputElement;
		String[] savedSettings = settings.getSavedSettings();
		List<String> elements = new ArrayList<String>();
		for (int i = 0; i < savedSettings.length; i++) {
			// A bare name such as "out.zip" has no parent and is dropped, while "/tmp/out.zip" is
			// kept only if /tmp exists.
			File parentDir = new File(savedSettings[i]).getParentFile();
			if (parentDir != null && parentDir.exists()){
				elements.add(savedSettings[i]);
			}
		}
		return elements.toArray();
	}

}
