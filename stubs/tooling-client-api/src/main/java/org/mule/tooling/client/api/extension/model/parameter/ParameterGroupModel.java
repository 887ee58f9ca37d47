// Stand-in for outside code: org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.parameter;

import java.util.ArrayList;
import java.util.List;

/** A named group of parameters of a component. */
public class ParameterGroupModel {

  private final String name;

  public ParameterGroupModel(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  private String description = "";
  private List<ParameterModel> parameterModels = new ArrayList<>();

  public ParameterGroupModel(String name, String description, List<ParameterModel> parameterModels) {
    this(name);
    this.description = description;
    this.parameterModels = parameterModels;
  }

  public ParameterGroupModel(String name, List<ParameterModel> parameterModels) {
    this(name, "", parameterModels);
  }

  public String getDescription() {
    return description;
  }

  public List<ParameterModel> getParameterModels() {
    return parameterModels;
  }
}
