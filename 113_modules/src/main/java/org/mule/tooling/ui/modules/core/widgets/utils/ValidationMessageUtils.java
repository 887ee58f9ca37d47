/*
 * Converts core validation messages into the message logger's form, copying text and location and
 * mapping severity.
 */
package org.mule.tooling.ui.modules.core.widgets.utils;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.Severity;
import org.mule.tooling.ui.widgets.IMessageLogger;

public class ValidationMessageUtils {

  public static List<IMessageLogger.ValidationMessage> asValidationMessages(List<Message> messages) {
    return messages.stream()
      .map(ValidationMessageUtils::asValidationMessage)
      .collect(Collectors.toList());
  }

  public static IMessageLogger.ValidationMessage asValidationMessage(Message message) {
    return new IMessageLogger.ValidationMessage(message.getMessage(), asValidationMessageSeverity(message.getSeverity()), message.getLocation());

  }

  /**
   * Only WARNING and ERROR map to their own levels; every other severity becomes INFO, and a null
   * severity throws a NullPointerException from the switch.
   */
  private static IMessageLogger.ValidationMessageSeverity asValidationMessageSeverity(Severity severity) {
    switch (severity) {
      case WARNING:
        return IMessageLogger.ValidationMessageSeverity.WARNING;

      case ERROR:
        return IMessageLogger.ValidationMessageSeverity.ERROR;

      default:
        return IMessageLogger.ValidationMessageSeverity.INFO;
    }
  }


}
