// Stand-in for outside code: the runtime's expression language.
package org.mule.runtime.api.el;

import org.mule.runtime.api.metadata.TypedValue;

public interface ExpressionLanguage {

  TypedValue<?> evaluate(String expression, BindingContext context);
}
