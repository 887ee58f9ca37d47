/*
 * A DataSense notification made of a message, a reason, a notification type and an optional
 * component path, built through the nested builder. While it is built, an error that reports an
 * unresolved flow-ref with a '#[...]' expression is rewritten into a plainer message. Its level is
 * then taken from the "metadataPropagation.flowReference" preference. Callers read the result
 * through the getters, and isError and isWarning are derived from the type.
 */
package org.mule.tooling.client;

import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.client.api.ComponentDataSenseNotification;
import org.mule.tooling.client.api.IComponentPath;
import org.mule.tooling.client.api.datasense.DataSenseNotificationType;

public class ToolingDataSenseNotification implements ComponentDataSenseNotification {

  public static final class DataSenseNotificationBuilder {

    private String message;
    private String reason;
    private DataSenseNotificationType notificationType;
    private IComponentPath componentPath;

    public DataSenseNotificationBuilder withMessage(String message) {
      this.message = message;
      return this;
    }

    public DataSenseNotificationBuilder withReason(String reason) {
      this.reason = reason;
      return this;

    }

    public DataSenseNotificationBuilder withComponentPath(IComponentPath componentPath) {
      this.componentPath = componentPath;
      return this;

    }

    public DataSenseNotificationBuilder withNotificationType(DataSenseNotificationType notificationType) {
      this.notificationType = notificationType;
      return this;

    }

    /**
     * Message, reason and type must be set or a NullPointerException with the given text is
     * thrown; the component path may stay null, and getComponentPath then returns an empty
     * Optional.
     */
    public ToolingDataSenseNotification build() {
      Objects.requireNonNull(message, "Message cannot be null");
      Objects.requireNonNull(reason, "Reason cannot be null");
      Objects.requireNonNull(notificationType, "Notification Type cannot be null");
      return new ToolingDataSenseNotification(notificationType, message, reason, componentPath);
    }
  }

  private String message;
  private String reason;
  private DataSenseNotificationType notificationType;
  private IComponentPath componentPath;

  /**
   * DOTALL mode lets the captured expression span lines, and the greedy group runs up to the last
   * "]' not found". For "Failed to solve flow-ref. Flow '#[vars.target]' not found", group 1 is
   * "vars.target".
   */
  private static final Pattern PATTERN = Pattern.compile("(?s)Failed to solve flow-ref\\. Flow '#\\[(.*)\\]' not found");
  private static final String WARNING = "WARNING";
  private static final String INFO = "INFO";

  private ToolingDataSenseNotification(DataSenseNotificationType notificationType, String message, String reason,
                                       IComponentPath componentPath) {
    this.notificationType = notificationType;
    this.message = message;
    this.reason = reason;
    this.componentPath = componentPath;
    // The handler runs only after the fields are set, because it matches against this.message and
    // may overwrite message, reason and type.
    handleDynamicFlowReferenceError(notificationType, message, reason);
  }

  private void handleDynamicFlowReferenceError(DataSenseNotificationType notificationType, String message, String reason) {
    // Only types whose isError() is true are checked, so a fatal error that is not also an error
    // keeps its original text and level.
    if (notificationType.isError()) {
      final Matcher matcher = PATTERN.matcher(this.message);
      // find() rather than matches(), so the flow-ref text can sit anywhere inside a longer
      // message.
      if (matcher.find()) {
        this.notificationType = getNotificationLevel(notificationType);
        // Message and reason both get the same text; with the example above it reads "...dynamic
        // expression like: '#[vars.target]'".
        this.message = this.reason =
            "Metadata resolution does not work when a flow-ref has a dynamic expression like: '#[" + matcher.group(1) + "]'";
      }

    }
  }

  /**
   * Maps the preference value to a level: "Warning" gives a warning type, while "Ignore" and
   * "Info" both give an info type. The comparison is case sensitive.
   */
  private DataSenseNotificationType getNotificationLevel(DataSenseNotificationType notificationType) {
    final IPreferenceStore preferenceStore = Activator.getInstance().getPreferenceStore();
    final String dynamicFlowRefNotification = preferenceStore.getString("metadataPropagation.flowReference");
    if ("Warning".equals(dynamicFlowRefNotification)) {
      return DataSenseNotificationType.warningDataSenseNotificationType(WARNING);
    } else if ("Ignore".equals(dynamicFlowRefNotification) || "Info".equals(dynamicFlowRefNotification)) {
      return DataSenseNotificationType.infoDataSenseNotificationType(INFO);
    }

    // Any other value, including an empty or unset preference, keeps the incoming error type, so
    // the notification stays an error.
    return notificationType;
  }

  @Override
  public String getMessage() {
    return message;
  }

  @Override
  public String getReason() {
    return reason;
  }

  @Override
  public Optional<IComponentPath> getComponentPath() {
    return Optional.ofNullable(componentPath);
  }

  @Override
  public boolean isError() {
    // True for both error and fatal error types; warnings and info types give false.
    if (notificationType.isError() || notificationType.isFatalError()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isWarning() {
    return notificationType.isWarning();
  }


}
