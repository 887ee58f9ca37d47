// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.notification;

/**
 * Fired by the runtime before and after a message processor runs.
 */
public class MessageProcessorNotification {

  public static final int MESSAGE_PROCESSOR_PRE_INVOKE = 1601;
  public static final int MESSAGE_PROCESSOR_POST_INVOKE = 1602;

  private final int action;

  public MessageProcessorNotification(int action) {
    this.action = action;
  }

  public int getAction() {
    return action;
  }
}
