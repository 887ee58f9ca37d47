/*
 * Notification popup shown after a theme switch, telling the user that a restart may be needed and
 * offering a Restart link that restarts the workbench. The base popup class supplies the shell and
 * calls back for the title, image, size bounds and content.
 */
package org.mule.tooling.ui.command;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.ui.widgets.WidgetsImages;
import org.mule.tooling.ui.widgets.notification.AbstractNotificationPopup;
import org.mule.tooling.ui.widgets.util.FormLayoutUtils;

public class ChangeThemeWarning extends AbstractNotificationPopup {

  public ChangeThemeWarning() {
    super.setDelayClose(0);
  };


  @Override
  protected int getMinHeight() {
    return 100;
  }

  @Override
  protected int getMaxWidth() {
    return maxWidth;
  }


  @Override
  protected void createContentArea(Composite parent) {
    GridLayoutFactory.fillDefaults().applyTo(parent);
    // A form layout positions the two links by attachments: the message sits 5 pixels in from the
    // top, left and right, and the link sits 5 pixels below the message.
    parent.setLayout(FormLayoutUtils.formLayout());
    Link message = new Link(parent, SWT.NONE);
    message.setText("A restart may be required for the theme change to take full effect.");
    FormLayoutUtils.attach(message).top(5).left(5).right(5);

    Link message2 = new Link(parent, SWT.NONE);
    // Only the text inside the anchor tags is clickable, and a click fires the selection listener
    // added below.
    message2.setText("<a>Restart</a>");
    FormLayoutUtils.attach(message2).topFrom(message, 5).left(5).right(5);

    message2.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        // syncExec runs the restart on the UI thread and waits for it to return.
        Display.getDefault().syncExec(new Runnable() {

          public void run() {
            PlatformUI.getWorkbench().restart();
          }
        });
      }
    });
  }

  @Override
  protected String getPopupShellTitle() {
    return "Theme Changed";
  }

  @Override
  protected Image getPopupShellImage(int maximumHeight) {
    // The requested maximum height is ignored; the same warning icon is returned every time.
    return WidgetsImages.getImage("icons/warning.png");
  }



}
