// Stand-in for outside code: org.mule.runtime.core.api.el.ExpressionManager.
package org.mule.runtime.core.api.el;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.metadata.TypedValue;

public interface ExpressionManager {

  TypedValue<?> evaluate(String expression);

  TypedValue<?> evaluate(String expression, BindingContext context);

  ExpressionManagerSession openSession(BindingContext context);
}
