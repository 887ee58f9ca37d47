/*
 * A base for the Maven popup actions that provides a yes/no question dialog callable from any
 * thread. The dialog runs on the UI thread through syncExec, the caller waits for the answer, and
 * the answer is returned as a boolean.
 */
package org.mule.tooling.maven.ui.popup.actions;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.model.messageflow.util.ObjectHolder;

public abstract class MavenObjectActionDelegate implements IObjectActionDelegate
{

    protected boolean promptToUser(final String message)
    {
        // Display.getCurrent is null off the UI thread, so the default display is used then.
        Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        // A holder is used because the anonymous Runnable cannot assign a local variable. Its
        // initial false is what is returned if the runnable never sets it.
        final ObjectHolder<Boolean> response = new ObjectHolder<Boolean>(false);
        // syncExec blocks the caller until the user closes the dialog, so the answer is ready by
        // the time of the return.
        display.syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                response.set(doPromptToUser(message));
            }
        });
        return response.get();
    }

    private boolean doPromptToUser(String message)
    {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        boolean question = MessageDialog.openQuestion(shell, "Maven Support", message);
        return question;
    }
}
