package org.mule.tooling.core.background;

/**
 * A request with a description and the action to perform for it.
 */
public class SimpleRequest implements ExecutableRequest {

  private final String description;
  private final Action<SimpleRequest> action;

  public SimpleRequest(String description, Action<SimpleRequest> action) {
    this.description = description;
    this.action = action;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public Action<SimpleRequest> getAction() {
    return action;
  }

}
