// Stand-in for outside code: org.mule.tooling.client.api.connectivity.BundleNotFoundException, with the members its callers use.
package org.mule.tooling.client.api.connectivity;

public class BundleNotFoundException extends RuntimeException {

  public BundleNotFoundException(String message) {
    super(message);
  }

  public BundleNotFoundException(String message, Throwable cause) {
    super(message, cause);
  }
}
