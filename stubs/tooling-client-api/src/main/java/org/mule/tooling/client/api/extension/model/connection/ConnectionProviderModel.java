// Stand-in for outside code: org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.connection;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.tooling.client.api.extension.model.DisplayModel;
import org.mule.tooling.client.api.extension.model.ExternalLibraryModel;
import org.mule.tooling.client.api.extension.model.ParameterizedModel;
import org.mule.tooling.client.api.extension.model.StereotypeModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;

public interface ConnectionProviderModel extends ParameterizedModel {

  String getName();

  /** What the component is for. */
  default String getDescription() {
    return "";
  }

  /** The groups of the component's parameters. */
  @Override
  default List<ParameterGroupModel> getParameterGroupModels() {
    return Collections.emptyList();
  }

  /** The members below say nothing unless the model knows them. */
  default Optional<DisplayModel> getDisplayModel() {
    return Optional.empty();
  }

  default StereotypeModel getStereotype() {
    return null;
  }

  default Set<ExternalLibraryModel> getExternalLibraryModels() {
    return Collections.emptySet();
  }

  default boolean supportsConnectivityTesting() {
    return false;
  }
}
