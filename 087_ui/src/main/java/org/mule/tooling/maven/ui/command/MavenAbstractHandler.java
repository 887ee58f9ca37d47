/*
 * Lets command handlers ask the user a yes/no question from any thread: promptToUser runs the
 * question dialog on the UI thread and blocks until the user answers.
 */
package org.mule.tooling.maven.ui.command;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.utils.ObjectHolder;

public abstract class MavenAbstractHandler extends AbstractHandler {

    protected boolean promptToUser(final String message) {
        // Off the UI thread getCurrent returns null, so the default display is used to reach the
        // UI thread.
        final Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        final ObjectHolder<Boolean> response = new ObjectHolder<Boolean>(Boolean.valueOf(false));
        // syncExec blocks until the runnable has run, so the holder already contains the answer
        // when it is read below.
        display.syncExec(new Runnable() {

            @Override
            public void run() {
                response.set(doPromptToUser(message));
            }
        });
        return response.get();
    }

    private boolean doPromptToUser(final String message) {
        Shell shell = PlatformUI.getWorkbench()
                                .getActiveWorkbenchWindow()
                                .getShell();
        boolean question = MessageDialog.openQuestion(shell, "Maven Support", message);
        return question;
    }

}
