// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.core.api.expression;

import org.mule.runtime.api.exception.MuleRuntimeException;

public class ExpressionRuntimeException extends MuleRuntimeException {

  public ExpressionRuntimeException(String message) {
    super(message);
  }

  public ExpressionRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }
}
