// Stand-in for outside code: org.mule.runtime.api.meta.model.parameter.ParameterGroupModel, with the members its callers use.
package org.mule.runtime.api.meta.model.parameter;

import java.util.List;
import java.util.Optional;

import org.mule.runtime.api.meta.model.EnrichableModel;
import org.mule.runtime.api.meta.model.display.DisplayModel;
import org.mule.runtime.api.meta.model.display.LayoutModel;

/** A group of parameters. */
public interface ParameterGroupModel extends EnrichableModel {

  /** The group of the parameters that name no group. */
  String DEFAULT_GROUP_NAME = "General";

  String getName();

  String getDescription();

  List<ParameterModel> getParameterModels();

  default Optional<ParameterModel> getParameter(String name) {
    return getParameterModels().stream().filter(p -> p.getName().equals(name)).findFirst();
  }

  List<ExclusiveParametersModel> getExclusiveParametersModels();

  boolean isShowInDsl();

  Optional<DisplayModel> getDisplayModel();

  Optional<LayoutModel> getLayoutModel();
}
