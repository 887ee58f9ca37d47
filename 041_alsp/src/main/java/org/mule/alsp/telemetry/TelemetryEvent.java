package org.mule.alsp.telemetry;

/**
 * A telemetry message of the language server, as sent: what happened (event, message), to which
 * document (uri), at what stage (messageType) and when (time, in ms).
 */
public class TelemetryEvent {

  private String event;
  private TelemetryMessageTypes messageType;
  private String message;
  private String uri;
  private Long time;
  private String uuid;

  /**
   * The key pairing a BEGIN with its END: the same document and the same type.
   */
  public String key(TelemetryType type, TelemetryStage stage) {
    return uri + "|" + type + "|" + stage;
  }

  public String key() {
    return key(messageType.getType(), messageType.getStage());
  }

  public String getEvent() {
    return event;
  }

  public void setEvent(String event) {
    this.event = event;
  }

  public TelemetryMessageTypes getMessageType() {
    return messageType;
  }

  public void setMessageType(TelemetryMessageTypes messageType) {
    this.messageType = messageType;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public Long getTime() {
    return time;
  }

  public void setTime(Long time) {
    this.time = time;
  }

  public String getUuid() {
    return uuid;
  }
}
