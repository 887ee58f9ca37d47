package com.garletia.agent.domain.tracking;

/**
 * One runtime notification of a tracked application, as the agent hands it to its handlers.
 */
public class AgentTrackingNotification {

  private final String application;
  private final String notificationType;
  private final String action;
  private final String resourceIdentifier;
  private final long timestamp;

  public AgentTrackingNotification(String application, String notificationType, String action,
                                   String resourceIdentifier, long timestamp) {
    this.application = application;
    this.notificationType = notificationType;
    this.action = action;
    this.resourceIdentifier = resourceIdentifier;
    this.timestamp = timestamp;
  }

  public String getApplication() {
    return application;
  }

  /**
   * The class name of the runtime notification this one comes from.
   */
  public String getNotificationType() {
    return notificationType;
  }

  public String getAction() {
    return action;
  }

  public String getResourceIdentifier() {
    return resourceIdentifier;
  }

  public long getTimestamp() {
    return timestamp;
  }
}
