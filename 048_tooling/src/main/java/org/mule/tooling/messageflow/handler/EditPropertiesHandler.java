/*
 * Handles a command that, when the active message flow editor's selection is non-empty, shows the
 * Mule properties view and then gives that view focus. With an empty selection nothing happens,
 * and every path returns null.
 */
package org.mule.tooling.messageflow.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;

public class EditPropertiesHandler extends AbstractHandler {

	private static final String MULE_PROPERTIES_VIEW = "org.mule.tooling.properties.views.MulePropertiesView";

	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MessageFlowEditor messageFlowEditor = MessageFlowUtils.getFlowEditorFromActivePage();
		final IStructuredSelection selection = (IStructuredSelection) messageFlowEditor.getSelection();
		if (!selection.isEmpty()) {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				// VIEW_VISIBLE shows the view without activating it. If a PartInitException is
				// ignored here, the loop below may find no matching reference.
				page.showView(MULE_PROPERTIES_VIEW, null, IWorkbenchPage.VIEW_VISIBLE);
			} catch (PartInitException e) {
			}
			IViewReference[] viewReferences = page.getViewReferences();
			for (IViewReference viewReference : viewReferences) {
				if (viewReference.getId().equals(MULE_PROPERTIES_VIEW)) {
					// Passing false means the view is not created here, so this relies on showView
					// having already created it.
					viewReference.getView(false).setFocus();
					return null;
				}
			}
			return null;
		}
		return null;
	}

}
