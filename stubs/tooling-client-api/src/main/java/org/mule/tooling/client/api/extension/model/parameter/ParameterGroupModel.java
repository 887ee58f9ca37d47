// Stand-in for outside code: org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.parameter;

/** A named group of parameters of a component. */
public class ParameterGroupModel {

  private final String name;

  public ParameterGroupModel(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  private final java.util.List<ParameterModel> parameterModels = new java.util.ArrayList<>();

  public ParameterGroupModel(String name, java.util.List<ParameterModel> parameterModels) {
    this(name);
    this.parameterModels.addAll(parameterModels);
  }

  public java.util.List<ParameterModel> getParameterModels() {
    return parameterModels;
  }
}
