// Stand-in for outside code: the runtime's expression language.
package org.mule.runtime.api.el;

import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;

public interface ExpressionLanguage {

  TypedValue<?> evaluate(String expression, BindingContext context);

  /** Evaluates and gives the result as the expected type; a text is asked for as the result's text. */
  default TypedValue<?> evaluate(String expression, DataType expectedOutputType, BindingContext context) {
    TypedValue<?> result = evaluate(expression, context);
    if (result.getValue() == null || expectedOutputType.getType().isInstance(result.getValue())) {
      return result;
    }
    if (String.class.equals(expectedOutputType.getType())) {
      return new TypedValue<>(result.getValue().toString(), expectedOutputType);
    }
    throw new ExpressionExecutionException("The result of '" + expression + "' is not a "
        + expectedOutputType.getType().getName());
  }
}
