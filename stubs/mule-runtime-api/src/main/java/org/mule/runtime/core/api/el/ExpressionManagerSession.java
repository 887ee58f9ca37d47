// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.core.api.el;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.core.api.expression.ExpressionRuntimeException;

public interface ExpressionManagerSession extends AutoCloseable {

  TypedValue<?> evaluate(String expression, long timeout) throws ExpressionRuntimeException;

  @Override
  void close();
}
