// Stand-in for outside code: org.mule.runtime.api.meta.model.ComponentModel, with the members its callers use.
package org.mule.runtime.api.meta.model;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.runtime.api.meta.model.deprecated.DeprecationModel;
import org.mule.runtime.api.meta.model.display.DisplayModel;
import org.mule.runtime.api.meta.model.nested.NestableElementModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.meta.model.stereotype.StereotypeModel;

/** A component of an extension (operation, source, construct, nested element). */
public interface ComponentModel<T extends ComponentModel> extends ParameterizedModel, EnrichableModel {

  Optional<DisplayModel> getDisplayModel();

  Set<ErrorModel> getErrorModels();

  StereotypeModel getStereotype();

  ComponentVisibility getVisibility();

  Optional<DeprecationModel> getDeprecationModel();

  Set<String> getSemanticTerms();

  List<? extends NestableElementModel> getNestedComponents();

  void accept(ComponentModelVisitor visitor);
}
