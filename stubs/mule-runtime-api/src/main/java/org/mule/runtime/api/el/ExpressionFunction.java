// Stand-in for outside code: a function bound into an expression's context.
package org.mule.runtime.api.el;

import org.mule.runtime.api.metadata.FunctionParameter;
import org.mule.runtime.api.metadata.DataType;
import java.util.Optional;
import java.util.List;
import java.util.Collections;
public interface ExpressionFunction {

  Object call(Object[] parameters, BindingContext context);

  /** The type of what the function returns, when it is known. */
  default Optional<DataType> returnType() {
    return Optional.empty();
  }

  /** The parameters the function takes, in order. */
  default List<FunctionParameter> parameters() {
    return Collections.emptyList();
  }
}
