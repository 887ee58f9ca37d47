// Stand-in for outside code: org.mule.tooling.client.api.introspection.IntrospectionAPIException, with the members its callers use.
package org.mule.tooling.client.api.introspection;

/** Introspecting an application failed. */
public class IntrospectionAPIException extends RuntimeException {

  public IntrospectionAPIException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
