// Stand-in for outside code: org.mule.tooling.client.api.el.ValidationMessage, with the members its callers use.
package org.mule.tooling.client.api.el;

import java.io.Serializable;

/** A warning or an error found in a script, and where. */
public class ValidationMessage implements Serializable {

  private final Severity severity;
  private final String message;
  private final Location location;

  public ValidationMessage(Severity severity, String message, Location location) {
    this.severity = severity;
    this.message = message;
    this.location = location;
  }

  public Severity getSeverity() {
    return severity;
  }

  public String getMessage() {
    return message;
  }

  public Location getLocation() {
    return location;
  }
}
