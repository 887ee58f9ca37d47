// Stand-in for outside code: org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.mule.tooling.client.api.extension.model.LayoutModel;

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
  private List<ExclusiveParametersModel> exclusiveParametersModels = new ArrayList<>();
  private LayoutModel layoutModel;
  private boolean showInDsl;

  public ParameterGroupModel(String name, String description, List<ParameterModel> parameterModels) {
    this(name);
    this.description = description;
    this.parameterModels = parameterModels;
  }

  public ParameterGroupModel(String name, List<ParameterModel> parameterModels) {
    this(name, "", parameterModels);
  }

  public ParameterGroupModel(String name, List<ParameterModel> parameterModels,
                             List<ExclusiveParametersModel> exclusiveParametersModels, LayoutModel layoutModel,
                             boolean showInDsl) {
    this(name);
    this.parameterModels = parameterModels;
    this.exclusiveParametersModels = exclusiveParametersModels;
    this.layoutModel = layoutModel;
    this.showInDsl = showInDsl;
  }

  public String getDescription() {
    return description;
  }

  public List<ParameterModel> getParameterModels() {
    return parameterModels;
  }

  public List<ExclusiveParametersModel> getExclusiveParametersModels() {
    return exclusiveParametersModels;
  }

  public Optional<LayoutModel> getLayoutModel() {
    return Optional.ofNullable(layoutModel);
  }

  /** Whether the group is written as an element of its own. */
  public boolean isShowInDsl() {
    return showInDsl;
  }
}
