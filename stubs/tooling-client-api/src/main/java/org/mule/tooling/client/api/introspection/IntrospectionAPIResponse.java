// Stand-in for outside code: org.mule.tooling.client.api.introspection.IntrospectionAPIResponse, with the members its callers use.
package org.mule.tooling.client.api.introspection;

import java.io.Serializable;
import java.util.Map;

/** What introspecting an application found: its flows, or its Java components. */
public class IntrospectionAPIResponse implements Serializable {

  private Map<String, IntrospectionFlow> flows;
  private IntrospectionJavaComponents javaComponents;

  public IntrospectionAPIResponse() {}

  public IntrospectionAPIResponse(Map<String, IntrospectionFlow> flows) {
    this.flows = flows;
  }

  public IntrospectionAPIResponse(IntrospectionJavaComponents javaComponents) {
    this.javaComponents = javaComponents;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public Map<String, IntrospectionFlow> getFlows() {
    return flows;
  }

  public IntrospectionJavaComponents getJavaComponents() {
    return javaComponents;
  }

  public static class Builder {

    private final IntrospectionAPIResponse response = new IntrospectionAPIResponse();

    public Builder withFlows(Map<String, IntrospectionFlow> flows) {
      response.flows = flows;
      return this;
    }

    public Builder withJavaComponents(IntrospectionJavaComponents javaComponents) {
      response.javaComponents = javaComponents;
      return this;
    }

    public IntrospectionAPIResponse build() {
      return response;
    }
  }
}
