// Stand-in for outside code: org.mule.runtime.api.el.ExpressionExecutionException, with the members its callers use.
package org.mule.runtime.api.el;

public class ExpressionExecutionException extends RuntimeException {

  public ExpressionExecutionException(String message) {
    super(message);
  }

  public ExpressionExecutionException(String message, Throwable cause) {
    super(message, cause);
  }
}
