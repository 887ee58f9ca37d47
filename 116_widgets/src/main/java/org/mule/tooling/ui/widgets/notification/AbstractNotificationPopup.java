package org.mule.tooling.ui.widgets.notification;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The studio's notification popup: the platform's popup in the bottom right corner of the screen, no wider than
 * {@link #getMaxWidth()} and no lower than {@link #getMinHeight()}.
 */
public abstract class AbstractNotificationPopup extends org.eclipse.jface.notifications.AbstractNotificationPopup {

  private static final int PADDING_EDGE = 5;

  protected int maxWidth = 400;

  public AbstractNotificationPopup() {
    super(Display.getDefault());
  }

  public AbstractNotificationPopup(Display display) {
    super(display);
  }

  protected int getMinHeight() {
    return 60;
  }

  protected int getMaxWidth() {
    return maxWidth;
  }

  @Override
  protected void initializeBounds() {
    Shell shell = getShell();
    Rectangle area = shell.getDisplay().getPrimaryMonitor().getClientArea();
    Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    int width = Math.min(size.x, getMaxWidth());
    int height = Math.max(shell.computeSize(width, SWT.DEFAULT).y, getMinHeight());
    shell.setBounds(area.x + area.width - width - PADDING_EDGE, area.y + area.height - height - PADDING_EDGE, width, height);
  }
}
