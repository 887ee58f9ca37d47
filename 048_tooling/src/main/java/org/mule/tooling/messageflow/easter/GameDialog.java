/*
 * Opens a dialog whose whole content is a Board filling the window.
 */
package org.mule.tooling.messageflow.easter;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class GameDialog extends Dialog {
    public GameDialog() {
        // Parents the dialog on a new top-level shell of the default display rather than on a
        // shell supplied by the caller.
        super(new Shell(Display.getDefault()));
    }

    @Override
    protected Control createContents(Composite parent) {
        getShell().setSize(410, 440);
        FillLayout layout = new FillLayout();
        // FillLayout stretches the single child across the shell's client area.
        getShell().setLayout(layout);
        // The board goes straight into parent, and parent is returned as the contents, so no
        // dialog area or button bar is built.
        new Board(parent);
        return parent;
    }


}
