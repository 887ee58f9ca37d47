/*
 * Collects the parts of a validation Message through chained setters and hands them all to the
 * Message constructor in build. Static factories fix the message text and severity up front.
 * Location, details, error code and named properties are optional, and default to an empty
 * location, null details, code -1 and an empty property map.
 */
package org.mule.tooling.core.validation;

import java.util.HashMap;
import java.util.Map;

public class MessageBuilder {

  private final Severity severity;
  private String details;
  private final String message;
  /**
   * Stays -1 unless withErrorCode is called, and build passes on whatever value it holds.
   */
  private int errorCode = -1;
  private String location = "";
  /**
   * Filled only through withProperty, so a repeated property name replaces the earlier value.
   */
  private Map<String, Object> properties;

  private MessageBuilder(String message, Severity severity) {
    this.severity = severity;
    this.message = message;
    this.properties = new HashMap<String, Object>();
  }

  public static MessageBuilder newInfoMessage(String message) {
    return newMessage(message, Severity.INFO);
  }

  public static MessageBuilder newErrorMessage(String message) {
    return newMessage(message, Severity.ERROR);
  }

  public static MessageBuilder newErrorMessage(String message, String location) {
    return newMessage(message, Severity.ERROR).withLocation(location);
  }

  public static MessageBuilder newWarningMessage(String message) {
    return newMessage(message, Severity.WARNING);
  }

  public static MessageBuilder newOtherMessage(String message) {
    return newMessage(message, Severity.OTHER);
  }

  public static MessageBuilder newMessage(String message, Severity severity) {
    return new MessageBuilder(message, severity);
  }

  public MessageBuilder withLocation(String location) {
    this.location = location;
    return this;
  }

  public MessageBuilder withDetails(String details) {
    this.details = details;
    return this;
  }

  public MessageBuilder withErrorCode(int errorCode) {
    this.errorCode = errorCode;
    return this;
  }

  public MessageBuilder withProperty(String propertyName, Object value) {
    this.properties.put(propertyName, value);
    return this;
  }

  /**
   * Can be called more than once, and each call reads the fields as they stand at that moment.
   */
  public Message build() {
    return new Message(this.message, this.severity, this.details, this.errorCode, this.properties, this.location);
  }
}
