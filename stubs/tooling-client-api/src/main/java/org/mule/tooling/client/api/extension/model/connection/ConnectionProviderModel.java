// Stand-in for outside code: org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.connection;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import org.mule.tooling.client.api.extension.model.DisplayModel;
import org.mule.tooling.client.api.extension.model.StereotypeModel;
import org.mule.tooling.client.api.extension.model.ExternalLibraryModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;

public interface ConnectionProviderModel {

  String getName();

  String getDescription();

  Optional<DisplayModel> getDisplayModel();

  StereotypeModel getStereotype();

  List<ParameterGroupModel> getParameterGroupModels();

  Set<ExternalLibraryModel> getExternalLibraryModels();

  boolean supportsConnectivityTesting();
}
