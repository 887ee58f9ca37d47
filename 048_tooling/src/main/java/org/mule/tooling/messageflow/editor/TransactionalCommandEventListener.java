/*
 * Command stack listener that watches for a TransactionalCompoundCommand flagged as interrupted.
 * When it sees one, it undoes the top command on the active message flow editor's stack.
 */
package org.mule.tooling.messageflow.editor;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackEvent;
import org.eclipse.gef.commands.CommandStackEventListener;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.messageflow.command.TransactionalCompoundCommand;

public class TransactionalCommandEventListener implements CommandStackEventListener
{

    public TransactionalCommandEventListener()
    {
    }

    @Override
    public void stackChanged(CommandStackEvent event)
    {
        if (event.getCommand() instanceof TransactionalCompoundCommand)
        {
            TransactionalCompoundCommand command = (TransactionalCompoundCommand) event.getCommand();
            // Acts only on events whose detail code is 32; other notifications for the same
            // command are ignored.
            if (command.isInterruptedExecution() && event.getDetail() == 32)
            {
                IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
                MultiPageMessageFlowEditor editor = (MultiPageMessageFlowEditor) activeEditor;
                MessageFlowEditor messageFlowEditor = editor.getFlowEditor();
                // Uses the stack of the active editor, not the stack that fired the event, and the
                // active editor must be a MultiPageMessageFlowEditor.
                CommandStack commandStack = messageFlowEditor.getEditDomain().getCommandStack();
                if (commandStack.canUndo())
                {
                    commandStack.undo();
                }
            }
        }
    }
}
