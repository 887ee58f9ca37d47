/*
 * Opens a resizable top-level window that is a child of the given shell, shows a StudioBrowser
 * loading the initial URL in it, and titles it "Library". open() creates the shell first, then
 * sizes it to 80% of that shell's monitor client area and centres it there, so the size and
 * location helpers only work once the shell exists. close, setFocus and isDisposed use the shell,
 * so they need open() to have run first.
 */
package org.mule.tooling.templatesrepo.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

public class TemplatesRepositoryView {

    private static final double SCREEN_SIZE_PERCENTAGE = 0.8;
    public static final String TITLE = "Library";

    protected final Shell parent;
    protected final String initialUrl;

    /**
     * Null until open() runs; getActiveClientArea and setTitle read it through getShell().
     */
    protected Shell shell;

    public TemplatesRepositoryView(Shell parent, String initialUrl)
    {
        this.parent = parent;
        this.initialUrl = initialUrl;
    }

    public void open()
    {
        shell = new Shell(parent, SWT.MIN | SWT.MAX | SWT.TITLE | SWT.CLOSE
                                     | SWT.RESIZE);
        
        // The size is computed before the location because centring subtracts half of that size.
        final Point initialSize = getInitialSize();
        shell.setSize(initialSize);
        shell.setLocation(getInitialLocation(initialSize));
        createContents(shell);
        shell.open();
    }

    public void close()
    {
        shell.close();
        shell.dispose();
    }

    protected Point getInitialSize()
    {
        Rectangle clientArea = getActiveClientArea();
        // For example, a 1920x1040 client area gives 1536x832, with the int cast truncating any
        // fraction.
        int repoWidth = (int) (clientArea.width * SCREEN_SIZE_PERCENTAGE);
        int repoHeight = (int) (clientArea.height * SCREEN_SIZE_PERCENTAGE);
        return new Point(repoWidth, repoHeight);
    }

    protected Point getInitialLocation(Point initialSize)
    {
        Rectangle clientArea = getActiveClientArea();

        // Adding the area's x and y keeps the window centred on a monitor whose origin is not at
        // 0,0.
        double centerWidth =
            clientArea.width * .5 + clientArea.x;
        double centerHeight =
            clientArea.height * .5 + clientArea.y;

        // With x=0, width=1920 and a width of 1536, the centre is 960 and the left edge is
        // 960-768=192.
        int centerX = (int) (centerWidth - (initialSize.x * .5));
        int centerY = (int) (centerHeight - (initialSize.y * .5));
        return new Point(centerX, centerY);
    }

    /**
     * Gets the active monitor client area, in order to obtain the position and
     * size for this window.
     * 
     * @return The client area of the active monitor.
     */
    protected Rectangle getActiveClientArea()
    {
        Monitor activeMonitor = getShell().getMonitor();
        Rectangle clientArea = activeMonitor.getClientArea();
        return clientArea;
    }

    protected Control createContents(Composite parent)
    {
        StudioBrowser browser = new StudioBrowser(parent);
        browser.setUrl(initialUrl);
        setTitle(TITLE);
        // Returns the composite passed in, not the browser.
        return parent;
    }

    protected void setTitle(final String title)
    {
        getShell().setText(title);
    }

    protected Shell getShell()
    {
        return shell;
    }

    public void setFocus()
    {
        shell.forceActive();
        shell.setFocus();
    }

    public boolean isDisposed()
    {
        return shell.isDisposed();
    }
}
