// Stand-in for outside code: org.mule.tooling.client.api.introspection.IntrospectionAPIException, with the members its callers use.
package org.mule.tooling.client.api.introspection;

public class IntrospectionAPIException extends RuntimeException {

  public IntrospectionAPIException(String message) {
    super(message);
  }

  public IntrospectionAPIException(String message, Throwable cause) {
    super(message, cause);
  }
}
