// Stand-in for outside code: org.mule.tooling.client.api.extension.model.parameter.ParameterModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.parameter;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.api.extension.model.DisplayModel;
import org.mule.tooling.client.api.extension.model.ExpressionSupport;
import org.mule.tooling.client.api.extension.model.LayoutModel;
import org.mule.tooling.client.api.extension.model.StereotypeModel;
import org.mule.tooling.client.api.extension.model.metadata.MetadataKeyPartModel;
import org.mule.tooling.client.api.extension.model.property.InfrastructureParameterModel;
import org.mule.tooling.client.api.extension.model.value.ValueProviderModel;

public interface ParameterModel {

  /** The members below say nothing unless the model knows them. */
  default String getName() {
    // In this stub every member here returns null, false or empty unless an implementing class
    // overrides it, whereas a parameter model in the tooling API reports its own name, type and
    // requirement.
    return null;
  }

  default String getDescription() {
    return "";
  }

  default boolean isRequired() {
    return false;
  }

  default ExpressionSupport getExpressionSupport() {
    return null;
  }

  /** The value the parameter takes when it is not given (null when it has none). */
  default Object getDefaultValue() {
    return null;
  }

  default ParameterRole getRole() {
    return null;
  }

  default MetadataType getType() {
    return null;
  }

  default Optional<DisplayModel> getDisplayModel() {
    return Optional.empty();
  }

  default ParameterDslConfiguration getDslConfiguration() {
    return null;
  }

  default Optional<LayoutModel> getLayoutModel() {
    return Optional.empty();
  }

  default Optional<MetadataKeyPartModel> getMetadataKeyPartModel() {
    return Optional.empty();
  }

  default Optional<InfrastructureParameterModel> getInfrastructureParameterModel() {
    return Optional.empty();
  }

  default Optional<ValueProviderModel> getValueProviderModel() {
    return Optional.empty();
  }

  default Optional<DefaultImplementingTypeModel> getDefaultImplementingTypeModel() {
    return Optional.empty();
  }

  default List<StereotypeModel> getAllowedStereotypes() {
    return Collections.emptyList();
  }
}
