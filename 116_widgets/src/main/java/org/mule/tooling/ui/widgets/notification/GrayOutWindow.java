/*
 * Opens an undecorated, semi-transparent black shell sized and placed over a parent shell, so the
 * parent looks dimmed behind it. configureShell copies the parent's size and location only while
 * the parent is not disposed, and setLocation moves the overlay once it is open.
 */
package org.mule.tooling.ui.widgets.notification;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * This Window is to be open on top of a modal dialog and to give a gray out
 * background.
 * 
 */
public class GrayOutWindow extends Window {

    private Shell parentShell;

    public GrayOutWindow(Shell parentShell) {
        super(parentShell);
        this.parentShell = parentShell;
    }

    @Override
    protected void configureShell(Shell newShell) {
        // A disposed parent cannot report its size or location, so the shell gets default setup
        // without dimming.
        if (this.parentShell.isDisposed()) {
            super.configureShell(newShell);
        } else {
            Point location = parentShell.getLocation();

            newShell.setSize(parentShell.getSize());
            newShell.setLocation(location);
            newShell.setBackground(newShell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
            // Alpha 100 of 255 is about 39% opacity, so the parent stays visible through the
            // black.
            newShell.setAlpha(100);
        }
    }

    @Override
    protected int getShellStyle() {
        // No title bar or border, so the overlay covers the parent's area edge to edge.
        return SWT.NONE;
    }

    public void setLocation(Point location) {
        // getShell is null until the window is created, so call this only after open().
        getShell().setLocation(location);
    }

}
