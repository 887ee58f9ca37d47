/*
 * Action that opens the contributors dialog over the active shell of the current display; it is
 * always enabled.
 */
package org.mule.tooling.ui.contribution.debugger.view.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.ui.contribution.debugger.view.impl.ContributorsDialog;

public class OpenContributorsAction extends Action {
    public OpenContributorsAction() {
        setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_LCL_LINKTO_HELP));
        setToolTipText("Disconnect");
        setText("Disconnect");
        setEnabled(true);
    }

    public void run() {
        // Display.getCurrent() is null off the UI thread, so run must be called from the SWT UI
        // thread.
        new ContributorsDialog(Display.getCurrent().getActiveShell()).open();
    }
}
