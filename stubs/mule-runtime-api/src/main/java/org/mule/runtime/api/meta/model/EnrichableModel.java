// Stand-in for outside code: org.mule.runtime.api.meta.model.EnrichableModel, with the members its callers use.
package org.mule.runtime.api.meta.model;

import java.util.Optional;
import java.util.Set;

/** A model that carries model properties. */
public interface EnrichableModel {

  Set<ModelProperty> getModelProperties();

  /** The model property of that type, if the model has one. */
  default <T extends ModelProperty> Optional<T> getModelProperty(Class<T> propertyType) {
    return getModelProperties().stream().filter(propertyType::isInstance).map(propertyType::cast).findFirst();
  }
}
