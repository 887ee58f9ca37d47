// Stand-in for outside code: where the XML editor's checks report a problem.
package com.onpositive.commons.namespace.ide.ui.editors.xml.model;

public interface IProblemReporter {

	/**
	 * A problem of the given IStatus severity over [start, end) of the document; number is the 1-based
	 * number of the entity it belongs to (0: none).
	 */
	void accept(int severity, int start, int end, String message, int number);
}
