// Stand-in for outside code: org.mule.tooling.client.api.extension.model.source.SourceModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.source;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.mule.tooling.client.api.extension.model.ComponentModel;
import org.mule.tooling.client.api.extension.model.metadata.MetadataKeyIdModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;

public interface SourceModel extends ComponentModel {

  String getName();

  /** The groups of the component's parameters. */
  @Override
  default List<ParameterGroupModel> getParameterGroupModels() {
    return Collections.emptyList();
  }

  /** The members below say nothing unless the model knows them. */
  default Optional<MetadataKeyIdModel> getMetadataKeyIdModel() {
    return Optional.empty();
  }

  default boolean hasResponse() {
    return false;
  }

  default Optional<SourceCallbackModel> getSuccessCallback() {
    return Optional.empty();
  }

  default Optional<SourceCallbackModel> getErrorCallback() {
    return Optional.empty();
  }
}
