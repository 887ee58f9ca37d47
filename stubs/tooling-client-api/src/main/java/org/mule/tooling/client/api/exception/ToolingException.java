// Stand-in for outside code: the tooling runtime client API.
package org.mule.tooling.client.api.exception;

public class ToolingException extends RuntimeException {

  public ToolingException(String message) {
    super(message);
  }

  public ToolingException(String message, Throwable cause) {
    super(message, cause);
  }

  public ToolingException(Throwable cause) {
    super(cause);
  }

  /**
   * The class name of the innermost cause (this exception's own when it has none).
   */
  public String getRootCauseType() {
    Throwable root = this;
    while (root.getCause() != null && root.getCause() != root) {
      root = root.getCause();
    }
    return root.getClass().getName();
  }
}
