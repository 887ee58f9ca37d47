/*
 * Command handler that hands off to the paste-to-end action of the active message flow editor,
 * mirroring its enabled state and running it on execute.
 */
package org.mule.tooling.messageflow.editor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class PasteEntitiesToContainerHandler extends AbstractHandler
{

    public boolean isEnabled()
    {
        return fetchPasteAction().isEnabled();
    }

    /**
     * Resolves the action again on every call through the active workbench editor, which is cast
     * to MultiPageMessageFlowEditor. Enablement therefore follows whichever editor is currently
     * active.
     */
    private IAction fetchPasteAction()
    {
        IEditorPart activeEditor = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow()
                .getActivePage()
                .getActiveEditor();
        MultiPageMessageFlowEditor editor = (MultiPageMessageFlowEditor) activeEditor;
        MessageFlowEditor owner = editor.getFlowEditor();
        IAction pasteAction = owner.getActionRegistry().getAction("Paste action to the end");
        return pasteAction;
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        fetchPasteAction().run();
        return null;
    }

}
