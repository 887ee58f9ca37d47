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

  public boolean isTrigger() {
    return trigger;
  }

  public boolean isApiImplementation() {
    return apiImplementation;
  }
}
