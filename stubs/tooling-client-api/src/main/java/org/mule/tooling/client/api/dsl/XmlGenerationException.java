// Stand-in for outside code: org.mule.tooling.client.api.dsl.XmlGenerationException, with the members its callers use.
package org.mule.tooling.client.api.dsl;

public class XmlGenerationException extends RuntimeException {

  public XmlGenerationException(String message) {
    super(message);
  }

  public XmlGenerationException(String message, Throwable cause) {
    super(message, cause);
  }
}
