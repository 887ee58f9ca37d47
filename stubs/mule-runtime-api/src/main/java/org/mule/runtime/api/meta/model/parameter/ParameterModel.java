// Stand-in for outside code: org.mule.runtime.api.meta.model.parameter.ParameterModel, with the members its callers use.
package org.mule.runtime.api.meta.model.parameter;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.api.meta.NamedObject;
import org.mule.runtime.api.meta.model.EnrichableModel;
import org.mule.runtime.api.meta.model.deprecated.DeprecationModel;
import org.mule.runtime.api.meta.model.display.DisplayModel;
import org.mule.runtime.api.meta.model.display.LayoutModel;
import org.mule.runtime.api.meta.model.stereotype.StereotypeModel;

/** A parameter of a component or configuration. */
public interface ParameterModel extends EnrichableModel, NamedObject {

  String getName();

  String getDescription();

  MetadataType getType();

  boolean hasDynamicType();

  boolean isRequired();

  boolean isOverrideFromConfig();

  boolean isComponentId();

  ExpressionSupport getExpressionSupport();

  Object getDefaultValue();

  ParameterRole getRole();

  ParameterDslConfiguration getDslConfiguration();

  Optional<DisplayModel> getDisplayModel();

  Optional<LayoutModel> getLayoutModel();

  Optional<ValueProviderModel> getValueProviderModel();

  List<StereotypeModel> getAllowedStereotypes();

  Optional<DeprecationModel> getDeprecationModel();

  Set<String> getSemanticTerms();

  List<FieldValueProviderModel> getFieldValueProviderModels();
}
