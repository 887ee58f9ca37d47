// Stand-in for outside code: a check of an attribute value (or an element's text) in the XML editor.
package com.onpositive.commons.namespace.ide.ui.editors.xml.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

public interface ITypeValidator {

	/** The problem's message, or null when the value is valid. */
	String validate(IProject project, String value, DomainEditingModelObject element, String typeSpecialization, String attributeName);

	/** An IStatus severity. */
	default int getSeverity() {
		return IStatus.ERROR;
	}
}
