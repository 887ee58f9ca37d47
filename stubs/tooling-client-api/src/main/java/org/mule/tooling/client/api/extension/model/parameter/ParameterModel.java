// Stand-in for outside code: org.mule.tooling.client.api.extension.model.parameter.ParameterModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.parameter;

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

  String getName();

  String getDescription();

  Optional<DisplayModel> getDisplayModel();

  MetadataType getType();

  boolean isRequired();

  Object getDefaultValue();

  ExpressionSupport getExpressionSupport();

  ParameterDslConfiguration getDslConfiguration();

  Optional<LayoutModel> getLayoutModel();

  Optional<MetadataKeyPartModel> getMetadataKeyPartModel();

  Optional<InfrastructureParameterModel> getInfrastructureParameterModel();

  Optional<ValueProviderModel> getValueProviderModel();

  Optional<DefaultImplementingTypeModel> getDefaultImplementingTypeModel();

  List<StereotypeModel> getAllowedStereotypes();

  ParameterRole getRole();
}
