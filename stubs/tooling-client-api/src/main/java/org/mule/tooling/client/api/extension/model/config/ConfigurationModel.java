// Stand-in for outside code: org.mule.tooling.client.api.extension.model.config.ConfigurationModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.config;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import org.mule.tooling.client.api.extension.model.DisplayModel;
import org.mule.tooling.client.api.extension.model.StereotypeModel;
import org.mule.tooling.client.api.extension.model.ExternalLibraryModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;
import org.mule.tooling.client.api.extension.model.operation.OperationModel;
import org.mule.tooling.client.api.extension.model.source.SourceModel;
import org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel;

public interface ConfigurationModel {

  String getName();

  String getDescription();

  Optional<DisplayModel> getDisplayModel();

  StereotypeModel getStereotype();

  List<ParameterGroupModel> getParameterGroupModels();

  Set<ExternalLibraryModel> getExternalLibraryModels();

  List<OperationModel> getOperationModels();

  List<SourceModel> getSourceModels();

  List<ConnectionProviderModel> getConnectionProviders();
}
