/*
 * Supplies a JFace structured viewer with the Mule projects of an IMuleRoot input and keeps no
 * state, so dispose and inputChanged have nothing to do.
 */
package org.mule.tooling.ui.jface;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.mule.tooling.core.model.IMuleRoot;
import org.mule.tooling.ui.MuleUIPlugin;

public class MuleContentProvider implements IStructuredContentProvider {

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public Object[] getElements(Object inputElement) {
		try {
			if (inputElement instanceof IMuleRoot) {
				return ((IMuleRoot) inputElement).getMuleProjects();
			}
		} catch (CoreException e) {
			// A CoreException is logged as an error and not rethrown.
			MuleUIPlugin.getDefault().getLog()
					.log(MuleUIPlugin.createStatus(IStatus.ERROR, e.getMessage()));
		}
		// Any other input, or a failed lookup, gives an empty list.
		return new Object[0];
	}

}
