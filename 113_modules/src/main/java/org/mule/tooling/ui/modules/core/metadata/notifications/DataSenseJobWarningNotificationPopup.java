/*
 * The warning variant of the metadata notification popup: it passes only a message, so it uses the
 * plain label layout and the generic title, and it supplies the warning icon.
 */
package org.mule.tooling.ui.modules.core.metadata.notifications;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.ui.widgets.WidgetsImages;

public class DataSenseJobWarningNotificationPopup extends DataSenseJobNotificationPopup {

  public DataSenseJobWarningNotificationPopup(Display display, String message) {
    super(message, null, null);
  }


  @Override
  protected Image getPopupShellImage(int maximumHeight) {
    return WidgetsImages.getImage("/icons/notification/warning-16x16.png");
  }
}
