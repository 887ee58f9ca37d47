/*
 * Helpers that open the metadata notification popups from any thread by posting their creation to
 * the display with asyncExec. The caller therefore returns at once, and the popup appears later on
 * the UI thread. Every error overload ends in the three-argument form; the overloads that take a
 * metadata operation build a combined message and pass no operation, so their popups have no edit
 * link.
 */
package org.mule.tooling.ui.modules.core.metadata.notifications;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Display;
import org.mule.common.Result;
import org.mule.tooling.client.api.metadata.MetadataResult;
import org.mule.tooling.metadata.api.StudioInputOutputMetadataDescriptor;
import org.mule.tooling.ui.modules.core.metadata.action.BaseGetMetadataOperation;
import org.mule.tooling.ui.modules.core.metadata.action.DataSenseOperation;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

/**
 * Holds only static members; the private constructor prevents instances.
 */
public final class DataSenseJobNotificationsUtils {

  private DataSenseJobNotificationsUtils() {}

  public static void openWarningNotification(final String message) {

    // The display is fetched on the calling thread, but the popup itself is built inside the
    // posted runnable, where SWT widget creation is allowed.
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

  public static void openErrorNotification(String message, String stackTrace) {
    // Without an operation, the popup shows the message alone in a plain label.
    openErrorNotification(message, stackTrace, null);
  }

  /**
   * For an operation that retrieves metadata through the project's runtime: its error message
   * heads the popup, followed by the failure's message when there is one.
   */
  public static void openErrorNotification(BaseGetMetadataOperation operation, String message, String stackTrace) {
    // An operation error "X" with the message "timeout" gives "X: timeout"; a blank message gives
    // just "X".
    String fullMessage = StringUtils.isBlank(message) ? operation.getErrorMessage() : operation.getErrorMessage() + ": " + message;
    openErrorNotification(fullMessage, stackTrace, null);
  }

  /**
   * The failure of the descriptor's retrieval, or of its input or output when the retrieval itself
   * did not fail.
   */
  public static void openErrorNotification(BaseGetMetadataOperation operation, StudioInputOutputMetadataDescriptor metadataDescriptor) {
    // The failure is picked in order: first the descriptor's own result, then the output metadata
    // if the result is missing or succeeded, then the input metadata if the output is missing or
    // succeeded. A null descriptor gives a null message and a null trace.
    Result<?> failed = metadataDescriptor != null ? metadataDescriptor.getMetadataResult() : null;
    if (metadataDescriptor != null && (failed == null || failed.getStatus() == Result.Status.SUCCESS)) {
      failed = metadataDescriptor.getOutputMetaData(null);
      if (failed == null || failed.getStatus() == Result.Status.SUCCESS) {
        failed = metadataDescriptor.getInputMetaData();
      }
    }
    openErrorNotification(operation, failed != null ? failed.getMessage() : null, failed != null ? failed.getStacktrace() : null);
  }

  /**
   * A named runnable that carries the arguments across the asyncExec call to the UI thread.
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
