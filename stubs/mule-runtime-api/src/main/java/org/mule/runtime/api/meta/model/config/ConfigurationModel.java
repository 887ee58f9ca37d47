// Stand-in for outside code: org.mule.runtime.api.meta.model.config.ConfigurationModel, with the members its callers use.
package org.mule.runtime.api.meta.model.config;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.runtime.api.meta.model.EnrichableModel;
import org.mule.runtime.api.meta.model.ExternalLibraryModel;
import org.mule.runtime.api.meta.model.deprecated.DeprecationModel;
import org.mule.runtime.api.meta.model.display.DisplayModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.meta.model.stereotype.StereotypeModel;
import org.mule.runtime.api.meta.model.connection.ConnectionProviderModel;
import org.mule.runtime.api.meta.model.connection.HasConnectionProviderModels;
import org.mule.runtime.api.meta.model.operation.HasOperationModels;
import org.mule.runtime.api.meta.model.source.HasSourceModels;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;

/** A configuration of an extension, with the components that use it. */
public interface ConfigurationModel extends ParameterizedModel, EnrichableModel, HasOperationModels, HasSourceModels,
    HasConnectionProviderModels {

  List<OperationModel> getOperationModels();

  List<ConnectionProviderModel> getConnectionProviders();

  List<SourceModel> getSourceModels();

  Set<ExternalLibraryModel> getExternalLibraryModels();

  Optional<DisplayModel> getDisplayModel();

  StereotypeModel getStereotype();

  Optional<DeprecationModel> getDeprecationModel();
}
