// Stand-in for outside code: org.mule.tooling.client.api.introspection.IntrospectionFlow, with the members its callers use.
package org.mule.tooling.client.api.introspection;

import java.io.Serializable;

/** A flow of an application as billing sees it: whether a source triggers it and whether it implements an API. */
public class IntrospectionFlow implements Serializable {

  private final boolean trigger;
  private final boolean apiImplementation;

  public IntrospectionFlow(boolean trigger, boolean apiImplementation) {
    this.trigger = trigger;
    this.apiImplementation = apiImplementation;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {

    private boolean trigger;
    private boolean apiImplementation;

    public Builder withTrigger(boolean trigger) {
      this.trigger = trigger;
      return this;
    }

    public Builder withApiImplementation(boolean apiImplementation) {
      this.apiImplementation = apiImplementation;
      return this;
    }

    public IntrospectionFlow build() {
      return new IntrospectionFlow(trigger, apiImplementation);
    }
  }

  public boolean isTrigger() {
    return trigger;
  }

  public boolean isApiImplementation() {
    return apiImplementation;
  }
}
