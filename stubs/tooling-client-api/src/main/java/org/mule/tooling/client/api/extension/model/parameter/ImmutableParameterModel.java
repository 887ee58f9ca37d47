// Stand-in for outside code: the tooling API's DTO of a parameter, as the tooling client makes it from the runtime's model.
package org.mule.tooling.client.api.extension.model.parameter;

import java.io.Serializable;

import org.mule.tooling.client.api.extension.model.ExpressionSupport;

/**
 * Leaves getType, getDslConfiguration and the optional models at the stub interface's null or
 * empty defaults, whereas a tooling API parameter model carries its parameter's type.
 */
public class ImmutableParameterModel implements ParameterModel, Serializable {

  private static final long serialVersionUID = 1L;

  private final String name;
  private final String description;
  private final boolean required;
  private final ExpressionSupport expressionSupport;
  private final Object defaultValue;
  private final ParameterRole role;

  public ImmutableParameterModel(String name, String description, boolean required, ExpressionSupport expressionSupport,
                                 Object defaultValue, ParameterRole role) {
    this.name = name;
    this.description = description;
    this.required = required;
    this.expressionSupport = expressionSupport;
    this.defaultValue = defaultValue;
    this.role = role;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public boolean isRequired() {
    return required;
  }

  @Override
  public ExpressionSupport getExpressionSupport() {
    return expressionSupport;
  }

  @Override
  public Object getDefaultValue() {
    return defaultValue;
  }

  @Override
  public ParameterRole getRole() {
    return role;
  }

  @Override
  public String toString() {
    return "ImmutableParameterModel[" + name + "]";
  }
}
