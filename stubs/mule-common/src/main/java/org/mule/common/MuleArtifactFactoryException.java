// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common;

/** An artifact could not be built from its XML configuration. */
public class MuleArtifactFactoryException extends Exception {

  private static final long serialVersionUID = 1L;

  public MuleArtifactFactoryException(String message) {
    super(message);
  }

  public MuleArtifactFactoryException(String message, Throwable cause) {
    super(message, cause);
  }
}
