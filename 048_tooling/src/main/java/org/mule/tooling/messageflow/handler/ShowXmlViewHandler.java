/*
 * Eclipse command handler that switches the multi-page message flow editor to its XML source page.
 * execute looks up the editor through MessageFlowUtils and asks it to open the source page.
 * isEnabled makes the command available only while the design context holds a Mule project. The
 * listener methods and dispose are empty, so the handler keeps no state and tells the framework
 * nothing on its own.
 */
package org.mule.tooling.messageflow.handler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;

public class ShowXmlViewHandler implements IHandler {
    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.commands.IHandler#addHandlerListener(org.eclipse.core
     * .commands.IHandlerListener)
     */
    public void addHandlerListener(IHandlerListener handlerListener) {
        // not useful in this case
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.commands.IHandler#dispose()
     */
    public void dispose() {
        // not useful in this case
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.
     * ExecutionEvent)
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // There is no null check on the looked-up editor, so a message flow editor must exist when
        // this runs, or the next call throws NullPointerException.
        final MultiPageMessageFlowEditor editorPart = MessageFlowUtils.getMultiPageMessageFlowEditor();
        editorPart.openSourceEditorPage();

        // The Eclipse command framework expects null from execute, since the result value is
        // reserved.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.commands.IHandler#isEnabled()
     */
    public boolean isEnabled() {
        // Enablement depends only on a Mule project being present in the design context. It is
        // re-evaluated each time the framework calls this method, because listeners are not kept.
        if (MuleCorePlugin.getDesignContext().getMuleProject() != null) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.commands.IHandler#isHandled()
     */
    public boolean isHandled() {
        // This handler always claims the command, leaving the project check above as the sole
        // condition.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.commands.IHandler#removeHandlerListener(org.eclipse.
     * core.commands.IHandlerListener)
     */
    public void removeHandlerListener(IHandlerListener handlerListener) {
        // not useful in this case
    }
}
