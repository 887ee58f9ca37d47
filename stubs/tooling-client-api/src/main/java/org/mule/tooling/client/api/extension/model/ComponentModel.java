// Stand-in for outside code: org.mule.tooling.client.api.extension.model.ComponentModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.tooling.client.api.extension.model.nested.NestableElementModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterModel;

/** A component of an extension (operation, source, construct, nested component): its parameters, stereotype and errors. */
public interface ComponentModel {

  String getName();

  String getDescription();

  Optional<DisplayModel> getDisplayModel();

  StereotypeModel getStereotype();

  List<ParameterGroupModel> getParameterGroupModels();

  /** The parameters of all its groups. */
  default List<ParameterModel> getAllParameterModels() {
    return getParameterGroupModels().stream().flatMap(group -> group.getParameterModels().stream())
        .collect(java.util.stream.Collectors.toList());
  }

  Set<ErrorModel> getErrorModels();

  List<? extends NestableElementModel> getNestedComponents();
}
