/*
 * Serves the lookup function without resolving anything. It declares flowName and payload
 * parameters and a TypedValue return type, but call never returns a value and always throws
 * IllegalArgumentException naming the requested component.
 */
package org.mule.tooling.client.internal.dataweave;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionFunction;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.FunctionParameter;
import org.mule.runtime.api.metadata.TypedValue;

public class MockLookupFunction implements ExpressionFunction {

  private final static DataType TYPED_VALUE = DataType.fromType(TypedValue.class);

  public Object call(Object[] parameters, BindingContext bindingContext) {
    // The first argument is cast to String, so a non-String flowName throws ClassCastException
    // instead of producing the named-component message.
    String flowName = (String) parameters[0];
    throw new IllegalArgumentException(String.format("There is no component named '%s'.", flowName));
  }

  @Override
  public Optional<DataType> returnType() {
    return Optional.of(TYPED_VALUE);
  }

  @Override
  public List<FunctionParameter> parameters() {
    return Arrays.asList(new FunctionParameter("flowName", DataType.STRING),
                         new FunctionParameter("payload", DataType.OBJECT));
  }

}
