/*
 * A menu action labelled Properties that sends a REQ_OPEN request to the chosen edit part, which
 * GEF also sends on double-click, so the part's own handling decides what opens.
 */
package org.mule.tooling.messageflow.editor;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;

public class NodePropertiesAction extends Action {

	private EditPart part;

	public NodePropertiesAction(EditPart firstElement, IEditorPart editorPart) {
		part = firstElement;
		setText("Properties");
	}

	public void run() {
		part.performRequest(new Request(RequestConstants.REQ_OPEN));
	}

}
