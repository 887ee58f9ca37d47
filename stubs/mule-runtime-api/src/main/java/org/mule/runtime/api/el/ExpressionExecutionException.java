// Stand-in for outside code: org.mule.runtime.api.el.ExpressionExecutionException, with the members its callers use.
package org.mule.runtime.api.el;

public class ExpressionExecutionException extends RuntimeException {

  public ExpressionExecutionException(String message) {
    super(message);
  }

  public ExpressionExecutionException(org.mule.runtime.api.i18n.I18nMessage message) {
    super(message.getMessage());
  }

  public ExpressionExecutionException(String message, Throwable cause) {
    super(message, cause);
  }
}
