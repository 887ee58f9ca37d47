package org.mule.tooling.client;

/**
 * A value provider request that failed: the message shown on the editor, the reason (stack trace)
 * and the path of the component it was asked for.
 */
public class ToolingValueProviderErrorNotification {

  private final String message;
  private final String reason;
  private final String componentPath;

  public ToolingValueProviderErrorNotification(String message, String reason, String componentPath) {
    this.message = message;
    this.reason = reason;
    this.componentPath = componentPath;
  }

  public String getMessage() {
    return message;
  }
}
