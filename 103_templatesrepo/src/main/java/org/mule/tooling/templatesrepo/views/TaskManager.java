/*
 * A single shared window, opened on demand, that shows a browser with a fixed HTML snippet. The
 * window is closable and resizable, 400 by 650, and placed near the right edge of the active
 * monitor, centred vertically. Each call to open builds a new shell and overwrites the field.
 * close acts on the latest shell, so open must come first.
 */
package org.mule.tooling.templatesrepo.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

public class TaskManager {
    public static final String TASK_MANAGER_URL = "";

    private static final String html = "<html><body><a href=\"http://org.mule.tooling.templatesrepo/openTemplatePage?id=8\">Salesforce and Database Account Aggregation</a></body></html>";

    public static final String TITLE = "Template Task Manager";

    /**
     * Created eagerly. The protected constructor and hooks let subclasses change the size,
     * placement or shell.
     */
    private static final TaskManager INSTANCE = new TaskManager();
    protected Shell shell;

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    protected TaskManager() {
    }

    public void open() {
        shell = createShell();
        StudioBrowser browser = new StudioBrowser(shell);
        browser.browser.setText(html);
        shell.open();
    }

    protected Shell createShell() {
        // Display.getCurrent is null off the UI thread, so this must run on it with an active
        // shell present.
        Shell shell = new Shell(Display.getCurrent().getActiveShell(), SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
        shell.setText(TITLE);
        shell.setSize(getInitialSize());
        shell.setLocation(getInitialLocation());
        return shell;
    }

    public void close() {
        shell.close();
    }

    protected Point getInitialSize() {
        return new Point(400, 650);
    }

    protected Point getInitialLocation() {
        Point initialSize = getInitialSize();
        Rectangle clientArea = getActiveClientArea();

        // Example: client area x=0, width=1920, y=0, height=1080 gives locationX 1920-400-100=1420
        // and centerY 540-325=215.
        double rightWidth = clientArea.width + clientArea.x;
        double centerHeight = clientArea.height * 0.5 + clientArea.y;

        int locationX = (int) (rightWidth - initialSize.x - 100d);
        int centerY = (int) (centerHeight - initialSize.y * 0.5);

        return new Point(locationX, centerY);
    }

    protected Rectangle getActiveClientArea() {
        // Places the window on the monitor of the currently active shell.
        Monitor activeMonitor = Display.getCurrent().getActiveShell().getMonitor();
        return activeMonitor.getClientArea();
    }
}
