package org.mule.tooling.ui.modules.core.metadata.notifications;

import org.eclipse.swt.widgets.Display;
import org.mule.tooling.client.api.metadata.MetadataResult;
import org.mule.tooling.ui.modules.core.metadata.action.DataSenseOperation;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

/**
 * Opens notification popups from any thread. Each opener queues the popup with asyncExec, so
 * callers return before it is shown.
 */
public final class DataSenseJobNotificationsUtils {

  private DataSenseJobNotificationsUtils() {}

  public static void openWarningNotification(final String message) {

    Display display = WidgetUtils.requireDisplay();
    display.asyncExec(new Runnable() {

      @Override
      public void run() {
        final DataSenseJobWarningNotificationPopup warningPopUpUI =
            new DataSenseJobWarningNotificationPopup(display, message);
        warningPopUpUI.open();
      }
    });
  }

  public static void openErrorNotification(String message, String stackTrace,
                                           DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation) {
    Display display = WidgetUtils.requireDisplay();
    display.asyncExec(new ShowErrorNotification(message, stackTrace, dataSenseOperation));
  }

  /**
   * Message-only variant; a null operation selects the plain label layout, or no content if the
   * message is also null.
   */
  public static void openErrorNotification(String message, String stackTrace) {
    openErrorNotification(message, stackTrace, null);
  }


  /**
   * Holds the arguments until the popup is created later on the UI thread.
   */
  private static final class ShowErrorNotification implements Runnable {

    private final String message;
    private final String stackTrace;
    private final DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation;

    private ShowErrorNotification(String message, String stackTrace,
                                  DataSenseOperation<? extends MetadataResult<?>> dataSenseOperation) {
      this.message = message;
      this.stackTrace = stackTrace;
      this.dataSenseOperation = dataSenseOperation;
    }

    @Override
    public void run() {
      final DataSenseJobErrorNotificationPopup popup =
          new DataSenseJobErrorNotificationPopup(message, stackTrace, dataSenseOperation);
      popup.open();
    }
  }
}
