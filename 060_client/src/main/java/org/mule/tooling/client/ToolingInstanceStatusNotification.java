/*
 * Popup that warns a Studio service is timing out and tells the user to click the services
 * indicator. ToolingInstanceStatusIndicator opens it and uses isVisible to avoid stacking a second
 * one. When the studio.testingMode system property is "true", the constructor sets the close delay
 * to 10000.
 */
package org.mule.tooling.client;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.mule.tooling.ui.widgets.WidgetsImages;
import org.mule.tooling.ui.widgets.notification.AbstractNotificationPopup;
import org.mule.tooling.ui.widgets.util.FormLayoutUtils;

public class ToolingInstanceStatusNotification extends AbstractNotificationPopup {


    public static final String WARNING = "icons/warning.png";

    /**
     * Read once when the class loads; a missing property gives "false".
     */
    private static final boolean TESTING_CONTEXT = Boolean.valueOf(System.getProperty("studio.testingMode", "false"));

    public ToolingInstanceStatusNotification() {
        if (TESTING_CONTEXT) {
            setDelayClose(10000);
        }
    }

    @Override
    protected void createContentArea(Composite parent) {
        // The grid defaults are applied first and then replaced by the form layout that the link
        // is attached to.
        GridLayoutFactory.fillDefaults().applyTo(parent);
        parent.setLayout(FormLayoutUtils.formLayout());
        final Link message = new Link(parent, SWT.NONE);
        message.setText("Metadata resolution is taking longer than expected. \nClick Studio services indicator to resolve.");
        // Top offset is half the link's preferred height, from computeSize with SWT.DEFAULT (-1)
        // for both sizes; left and right use an offset of 5.
        FormLayoutUtils.attach(message).top(50, message.computeSize(-1, -1).y / 2).left(5).right(5);
    }

    @Override
    protected String getPopupShellTitle() {
        return "A Studio service is timing out";
    }

    @Override
    protected Image getPopupShellImage(int maximumHeight) {
        return WidgetsImages.getImage(WARNING);
    }

    /** Whether the popup is open and showing: false before it opens and once it closed. */
    public boolean isVisible() {
        return getShell() != null && !getShell().isDisposed() && getShell().isVisible();
    }

}
