// Stand-in for outside code: org.mule.maven.pom.parser.api.BundleDescriptorCreationException, with the members its callers use.
package org.mule.maven.pom.parser.api;

public class BundleDescriptorCreationException extends RuntimeException {

  public BundleDescriptorCreationException(String message) {
    super(message);
  }

  public BundleDescriptorCreationException(String message, Throwable cause) {
    super(message, cause);
  }
}
