// Stand-in for outside code: org.mule.runtime.core.internal.el.mvel.function.PropertyAccessFunction, with the members its callers use.
package org.mule.runtime.core.internal.el.mvel.function;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.mule.runtime.api.component.ConfigurationProperties;
import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionFunction;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.FunctionParameter;

/** The p(name) function of expressions: the value of a configuration property, or null when there is none. */
public class PropertyAccessFunction implements ExpressionFunction {

  private final ConfigurationProperties configurationProperties;

  public PropertyAccessFunction(ConfigurationProperties configurationProperties) {
    this.configurationProperties = configurationProperties;
  }

  @Override
  public Object call(Object[] parameters, BindingContext context) {
    return configurationProperties.resolveProperty((String) parameters[0]).orElse(null);
  }

  @Override
  public Optional<DataType> returnType() {
    return Optional.of(DataType.STRING);
  }

  @Override
  public List<FunctionParameter> parameters() {
    return Arrays.asList(new FunctionParameter("name", DataType.STRING));
  }
}
