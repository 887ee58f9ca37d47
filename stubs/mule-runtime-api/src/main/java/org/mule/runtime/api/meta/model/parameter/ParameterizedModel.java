// Stand-in for outside code: org.mule.runtime.api.meta.model.parameter.ParameterizedModel, with the members its callers use.
package org.mule.runtime.api.meta.model.parameter;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.runtime.api.meta.NamedObject;

/** A named model that takes parameters, in groups. */
public interface ParameterizedModel extends NamedObject {

  String getName();

  String getDescription();

  List<ParameterGroupModel> getParameterGroupModels();

  /** The parameters of all the groups, in order. */
  default List<ParameterModel> getAllParameterModels() {
    return getParameterGroupModels().stream().flatMap(group -> group.getParameterModels().stream())
        .collect(Collectors.toList());
  }
}
