// Stand-in for outside code: org.mule.runtime.api.metadata.FunctionParameter, with the members its callers use.
package org.mule.runtime.api.metadata;

import java.util.function.Function;

import org.mule.runtime.api.el.BindingContext;

/** A parameter of a function bound into an expression: its name, type and, when optional, how its default is found. */
public class FunctionParameter {

  private final String name;
  private final DataType type;
  private final Function<BindingContext, Object> defaultValueResolver;

  public FunctionParameter(String name, DataType type) {
    this(name, type, null);
  }

  public FunctionParameter(String name, DataType type, Function<BindingContext, Object> defaultValueResolver) {
    this.name = name;
    this.type = type;
    this.defaultValueResolver = defaultValueResolver;
  }

  public String getName() {
    return name;
  }

  public DataType getType() {
    return type;
  }

  public Function<BindingContext, Object> getDefaultValueResolver() {
    return defaultValueResolver;
  }
}
