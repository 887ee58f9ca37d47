/*
 * Error form of the DataSense job notification popup, which shows a warning icon in its shell. The
 * shorter constructors pass null for the stack trace and the DataSense operation, so a popup can
 * be built from a message alone.
 */
package org.mule.tooling.ui.modules.core.metadata.notifications;

import org.eclipse.swt.graphics.Image;
import org.mule.tooling.client.api.metadata.MetadataResult;
import org.mule.tooling.ui.modules.core.metadata.action.DataSenseOperation;
import org.mule.tooling.ui.widgets.WidgetsImages;

public class DataSenseJobErrorNotificationPopup extends DataSenseJobNotificationPopup {

  public DataSenseJobErrorNotificationPopup(String message) {
    this(message, null);
  }

  public DataSenseJobErrorNotificationPopup(String message, String stackTrace) {
    this(message, stackTrace, null);
  }

  public DataSenseJobErrorNotificationPopup(String message, String stackTrace,
                                            DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation) {
    super(message, stackTrace, dataSenseOperation);
  }

  @Override
  protected Image getPopupShellImage(int maximumHeight) {
    return WidgetsImages.getImage("/icons/notification/warning-16x16.png");
  }

}
