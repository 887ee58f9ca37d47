/*
 * Root of the event snapshot, assembled through its Builder from the message, variable and error
 * models of this package.
 */
package org.mule.tooling.event.model;

import java.util.Map;

/**
 * An event as the tooling sees it: message, variables and error; successful tells whether the event
 * was marked as successfully built.
 */
public class EventModel {

  private MessageModel message;
  /**
   * Kept as the map the builder was given, with no copy made.
   */
  private Map<String, TypedValueModel> variables;
  private ErrorModel error;
  /**
   * Defaults to false. It is the only field with a setter, so it can still change after build.
   */
  private boolean successful;

  public MessageModel getMessage() {
    return message;
  }

  public Map<String, TypedValueModel> getVariables() {
    return variables;
  }

  public ErrorModel getError() {
    return error;
  }

  public boolean isSuccessful() {
    return successful;
  }

  public void setSuccessful(boolean successful) {
    this.successful = successful;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {

    private final EventModel model = new EventModel();

    public Builder withMessage(MessageModel message) {
      model.message = message;
      return this;
    }

    public Builder withVariables(Map<String, TypedValueModel> variables) {
      model.variables = variables;
      return this;
    }

    /**
     * Sets error and successful together. An event built without this call keeps a null error and
     * successful false.
     */
    public Builder withError(ErrorModel error, boolean successful) {
      model.error = error;
      model.successful = successful;
      return this;
    }

    public EventModel build() {
      return model;
    }
  }
}
