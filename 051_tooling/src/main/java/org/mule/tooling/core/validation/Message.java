/*
 * Carries one validation result: its text, severity, optional details and location, an error code
 * and a read-only property map, with shortcuts for the error and no-problem severities.
 */
package org.mule.tooling.core.validation;

import java.util.Collections;
import java.util.Map;

/**
 * A validation message: its text and severity, with optional details, error code (-1 when none), properties and
 * the location it refers to.
 */
public class Message {

  private final String message;
  private final Severity severity;
  private final String details;
  private final int errorCode;
  private final Map<String, Object> properties;
  private final String location;

  public Message(String message, Severity severity, String details, int errorCode, Map<String, Object> properties,
                 String location) {
    this.message = message;
    this.severity = severity;
    this.details = details;
    this.errorCode = errorCode;
    // properties must not be null, since Collections.unmodifiableMap rejects null; the map is
    // wrapped as a read-only view rather than copied, so later changes the caller makes to it
    // still show through getProperties and getProperty.
    this.properties = Collections.unmodifiableMap(properties);
    this.location = location;
  }

  public String getMessage() {
    return message;
  }

  public Severity getSeverity() {
    return severity;
  }

  public String getDetails() {
    return details;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public Map<String, Object> getProperties() {
    return properties;
  }

  public Object getProperty(String name) {
    return properties.get(name);
  }

  public String getLocation() {
    return location;
  }

  public boolean isErrorMessage() {
    return severity == Severity.ERROR;
  }

  /**
   * Only Severity.NONE counts as ok, and only ERROR as an error; any other severity makes both
   * checks false.
   */
  public boolean isOkMessage() {
    return severity == Severity.NONE;
  }

  @Override
  public String toString() {
    return severity + ": " + message;
  }
}
