// Stand-in for outside code: org.mule.tooling.client.api.extension.model.operation.OperationModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.operation;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.mule.tooling.client.api.extension.model.ComponentModel;
import org.mule.tooling.client.api.extension.model.metadata.MetadataKeyIdModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;

public interface OperationModel extends ComponentModel {

  String getName();

  /** The groups of the component's parameters. */
  @Override
  default List<ParameterGroupModel> getParameterGroupModels() {
    return Collections.emptyList();
  }

  /** The key that resolves the operation's metadata; none unless the model knows it. */
  default Optional<MetadataKeyIdModel> getMetadataKeyIdModel() {
    return Optional.empty();
  }
}
