// Stand-in for outside code: org.mule.tooling.client.api.extension.model.parameter.ParameterModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.parameter;

import org.mule.tooling.client.api.extension.model.ExpressionSupport;

public interface ParameterModel {

  /** The members below say nothing unless the model knows them. */
  default String getName() {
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

  default org.mule.metadata.api.model.MetadataType getType() {
    return null;
  }
}
