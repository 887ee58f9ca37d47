// Stand-in for outside code: org.mule.tooling.client.api.extension.model.ComponentModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.tooling.client.api.extension.model.nested.NestableElementModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterModel;

/**
 * A component of an extension (operation, source, construct, nested component): its parameters, stereotype and errors.
 * The members with a body say nothing unless the model knows them.
 */
public interface ComponentModel extends ParameterizedModel {

  String getName();

  /** What the component is for. */
  default String getDescription() {
    return "";
  }

  default Optional<DisplayModel> getDisplayModel() {
    return Optional.empty();
  }

  default StereotypeModel getStereotype() {
    return null;
  }

  @Override
  List<ParameterGroupModel> getParameterGroupModels();

  /** The parameters of all its groups. */
  @Override
  default List<ParameterModel> getAllParameterModels() {
    return getParameterGroupModels().stream().flatMap(group -> group.getParameterModels().stream())
        .collect(java.util.stream.Collectors.toList());
  }

  default Set<ErrorModel> getErrorModels() {
    return Collections.emptySet();
  }

  default List<? extends NestableElementModel> getNestedComponents() {
    return Collections.emptyList();
  }
}
