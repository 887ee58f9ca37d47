// Stand-in for outside code: org.mule.tooling.client.api.extension.model.ParameterizedModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

import static java.util.stream.Collectors.toList;

import java.util.List;
import java.util.Optional;

import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterModel;

/** A model that takes parameters, in groups. */
public interface ParameterizedModel {

  List<ParameterGroupModel> getParameterGroupModels();

  default Optional<ParameterGroupModel> getParameterGroupModel(String name) {
    return getParameterGroupModels().stream().filter(group -> group.getName().equals(name)).findFirst();
  }

  /** The parameters of all the groups, in order. */
  default List<ParameterModel> getAllParameterModels() {
    return getParameterGroupModels().stream().flatMap(group -> group.getParameterModels().stream()).collect(toList());
  }
}
