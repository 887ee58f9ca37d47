/*
 * Binds a workbench command to the copy action of the active message-flow editor. Each call looks
 * the action up again in the flow editor's action registry, so enablement and execution follow
 * whichever editor is active at that moment.
 */
package org.mule.tooling.messageflow.editor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class CopyEntitiesToContainerHandler extends AbstractHandler {

    @Override
    public boolean isEnabled() {
        return fetchCopyAction().isEnabled();
    }

    private IAction fetchCopyAction() {
        // Needs an active window, page and editor, and the editor must be a
        // MultiPageMessageFlowEditor for the cast below to succeed.
        IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        MultiPageMessageFlowEditor editor = (MultiPageMessageFlowEditor) activeEditor;
        MessageFlowEditor owner = editor.getFlowEditor();
        // Looked up by the standard copy id, so the flow editor must have registered an action
        // under that id.
        IAction copyAction = owner.getActionRegistry().getAction(ActionFactory.COPY.getId());
        return copyAction;
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Runs the action directly; the event is not used, and null is returned.
        fetchCopyAction().run();
        return null;
    }
}
