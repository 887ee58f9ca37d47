/*
 * Shows a small notification popup telling the user that module updates are available. It has a
 * fixed message and two toolbar buttons. Each button records an analytics event and closes the
 * popup. "Manage Modules" then opens MuleModulesUpdateDialog with the updates passed to the
 * constructor. open records an event of its own before the popup is shown.
 */
package org.mule.tooling.maven.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.maven.ui.dependency.MuleModuleToUpdate;
import org.mule.tooling.ui.widgets.notification.AbstractNotificationPopup;
import org.mule.tooling.ui.widgets.util.FormLayoutUtils;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class MuleModuleNotificationPopup extends AbstractNotificationPopup {

    private static final String MODULE_UPDATES_NOTIFICATION_CSS_CLASS_ID = "org-mule-tooling-maven-ui-MuleModuleNotificationPopup";
    private static final String POPUP_TITLE = "Module updates available";
    private static final String POPUP_MESSAGE = "Review and update modules used in your projects.";
    private List<MuleModuleToUpdate> fetchedUpdates = new ArrayList<>();

    /**
     * Stores the caller's list itself rather than a copy, so the dialog opened later sees any
     * changes the caller makes to it.
     */
    public MuleModuleNotificationPopup(List<MuleModuleToUpdate> fetchedUpdates) {
        setDelayClose(0);
        this.fetchedUpdates = fetchedUpdates;
    }

    @Override
    protected void createContentArea(Composite parent) {
        getShell().setText(POPUP_TITLE);

        GridLayoutFactory.fillDefaults().applyTo(parent);
        // The parent uses a form layout, so the label and toolbar are placed by the attach calls
        // below, with the toolbar 5 pixels under the message.
        parent.setLayout(FormLayoutUtils.formLayout());

        Label message = new Label(parent, SWT.NONE);
        message.setText(POPUP_MESSAGE);
        FormLayoutUtils.attach(message).top(5).left(7).right(7);

        ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
        createButton(toolBar, "Close", new Runnable() {

            @Override
            public void run() {
                AnalyticsRecordsFactory.single(Events.MULE_MODULES_UPDATES_NOTIFICATION_CLOSED).track();
                close();
                // The return code is set after close, and Window.CANCEL marks a dismissal as
                // opposed to the OK path below.
                setReturnCode(Window.CANCEL);
            }
        });

        createButton(toolBar, "Manage Modules", new Runnable() {

            @Override
            public void run() {
                AnalyticsRecordsFactory.single(Events.MULE_MODULES_UPDATE_DIALOG_OPENED).addMetadata("origin", "notification").track();
                close();
                setReturnCode(Window.OK);
                // Opened after the popup has closed, with whatever shell is active at that moment
                // as parent.
                new MuleModulesUpdateDialog(Display.getDefault().getActiveShell(), fetchedUpdates, true)
                        .open();
            }
        });
        FormLayoutUtils.attach(toolBar).topFrom(message, 5).right(7);

        ThemeUtils.setCssClassAndId(getShell(), MODULE_UPDATES_NOTIFICATION_CSS_CLASS_ID, MODULE_UPDATES_NOTIFICATION_CSS_CLASS_ID);
    }

    /**
     * Turns a Runnable into a flat toolbar item, so each button's behaviour is given inline where
     * the button is created.
     */
    private void createButton(ToolBar toolBar, String buttonText, Runnable action) {
        ToolItem item = new ToolItem(toolBar, SWT.FLAT);
        toolBar.setForeground(ThemeUtils.getCurrentTheme().getNotificationToolItemForegroundColor());
        item.setText(buttonText);
        item.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                action.run();
            }
        });
    }

    @Override
    protected String getPopupShellTitle() {
        return POPUP_TITLE;
    }

    /**
     * Left empty so no image is added to the title bar area.
     */
    protected void createTitleBarImage(Composite parent) {

    }

    /**
     * Left empty so no extra buttons are added to the title bar; the toolbar in the content area
     * is the only way to act on the popup.
     */
    protected void createTitleBarButtons(Composite parent) {

    }

    @Override
    public int open() {
        // Recorded before super.open, so the event is tracked every time open is called.
        AnalyticsRecordsFactory.single(Events.MULE_MODULES_UPDATES_NOTIFICATION_OPENED).track();
        return super.open();
    }

}
