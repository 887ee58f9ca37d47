/*
 * Holds an event's error with getters only, so its fields can be set solely through the nested
 * Builder. The Builder writes straight into one ErrorModel and returns that same object from
 * build.
 */
package org.mule.tooling.event.model;

/**
 * The error an event carries: descriptions, "NAMESPACE:IDENTIFIER" type, cause class and error message.
 */
public class ErrorModel {

  private String description;
  private String detailedDescription;
  private String type;
  private String exceptionType;
  private MessageModel message;

  public String getDescription() {
    return description;
  }

  public String getDetailedDescription() {
    return detailedDescription;
  }

  public String getType() {
    return type;
  }

  public String getExceptionType() {
    return exceptionType;
  }

  public MessageModel getMessage() {
    return message;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {

    /**
     * The builder owns one instance from the start. Calls made after build still change the model
     * already returned, and a second build returns the same object.
     */
    private final ErrorModel model = new ErrorModel();

    public Builder withDescription(String description) {
      model.description = description;
      return this;
    }

    public Builder withDetailedDescription(String detailedDescription) {
      model.detailedDescription = detailedDescription;
      return this;
    }

    public Builder withType(String type) {
      model.type = type;
      return this;
    }

    public Builder withExceptionType(String exceptionType) {
      model.exceptionType = exceptionType;
      return this;
    }

    public Builder withMessage(MessageModel message) {
      model.message = message;
      return this;
    }

    /**
     * Nothing is checked; any field never set stays null, including the nested message.
     */
    public ErrorModel build() {
      return model;
    }
  }
}
