/*
 * Routes a workbench command to the delete action of the message-flow editor that is active when
 * the command is checked or run. The action is fetched fresh on every call, and the handler keeps
 * no state, so its enablement mirrors the action's own enabled flag.
 */
package org.mule.tooling.messageflow.editor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class DeleteEntityHandler extends AbstractHandler implements IHandler {

    public DeleteEntityHandler() {
    }


    @Override
    public boolean isEnabled() {
        return fetchDeleteAction().isEnabled();
    }

    private IAction fetchDeleteAction() {
        // Assumes an active window, page and editor; the editor must be a
        // MultiPageMessageFlowEditor for the cast to succeed.
        IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        MultiPageMessageFlowEditor editor = (MultiPageMessageFlowEditor) activeEditor;
        MessageFlowEditor owner = editor.getFlowEditor();
        // Found under the standard delete id in the inner flow editor's registry, not in the
        // multi-page editor itself.
        IAction deleteAction = owner.getActionRegistry().getAction(ActionFactory.DELETE.getId());
        return deleteAction;
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Hands all the work to the action and returns null.
        fetchDeleteAction().run();
        return null;
    }
}
