/*
 * Holds the outcome of one requirement check: an integer status, a location label, a message and
 * the creation time in milliseconds. All fields are final and set in the constructor.
 */
package org.mule.tooling.core.requirement;

/**
 * Represents the result of the validation of a Requirement.
 */
public class ValidationResult {

  private final int status;
  private final String locationLabel;
  private final String message;
  private final long validationTime;

  public ValidationResult(int status, String locationLabel) {
    // The message defaults to an empty string.
    this(status, locationLabel, "");
  }

  public ValidationResult(int status, String locationLabel, String message) {
    super();
    this.status = status;
    this.locationLabel = locationLabel;
    this.message = message;
    // Records when the result was built, not when the check started.
    this.validationTime = System.currentTimeMillis();
  }

  public String getLocationLabel() {
    return locationLabel;
  }

  public String getMessage() {
    return message;
  }

  public int getStatus() {
    return status;
  }

  public boolean isSuccessful() {
    // Only status 0 counts as success; status 2, for example, returns false.
    if (status == 0) {
      return true;
    }
    return false;
  }

  public long getTime() {
    return this.validationTime;
  }
}
