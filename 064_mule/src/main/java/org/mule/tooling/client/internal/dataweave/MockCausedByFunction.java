/*
 * Answers the causedBy function with a fixed result: whatever error and type are passed, call
 * returns true, and returnType declares Boolean.
 */
package org.mule.tooling.client.internal.dataweave;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionFunction;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.FunctionParameter;

public class MockCausedByFunction implements ExpressionFunction {

  @Override
  public Object call(Object[] parameters, BindingContext context) {
    return true;
  }

  @Override
  public Optional<DataType> returnType() {
    return Optional.of(DataType.BOOLEAN);
  }

  @Override
  public List<FunctionParameter> parameters() {
    // When the error argument is omitted, it defaults to the error binding in the context, which
    // LocalRunner sets to a null value.
    return Arrays.asList(new FunctionParameter("error", DataType.fromType(org.mule.runtime.api.message.Error.class),
                                               context -> context.lookup("error").orElse(null)),
                         new FunctionParameter("type", DataType.STRING));
  }
}
