// Stand-in for outside code: org.mule.tooling.client.api.extension.model.parameter.ParameterModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.parameter;

public interface ParameterModel {

  /** The members below say nothing unless the model knows them. */
  default String getName() {
    return null;
  }

  default org.mule.metadata.api.model.MetadataType getType() {
    return null;
  }
}
