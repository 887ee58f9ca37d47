// Stand-in for outside code: a plug-in the runtime's repository could not find.
package org.mule.runtime.module.repository.api;

public class BundleNotFoundException extends RuntimeException {

  public BundleNotFoundException(String message) {
    super(message);
  }

  public BundleNotFoundException(Throwable cause) {
    super(cause);
  }
}
