// Stand-in for outside code: org.mule.runtime.api.meta.model.connection.ConnectionProviderModel, with the members its callers use.
package org.mule.runtime.api.meta.model.connection;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.runtime.api.meta.model.EnrichableModel;
import org.mule.runtime.api.meta.model.ExternalLibraryModel;
import org.mule.runtime.api.meta.model.deprecated.DeprecationModel;
import org.mule.runtime.api.meta.model.display.DisplayModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.meta.model.stereotype.StereotypeModel;

/** A way an extension connects. */
public interface ConnectionProviderModel extends ParameterizedModel, EnrichableModel {

  ConnectionManagementType getConnectionManagementType();

  boolean supportsConnectivityTesting();

  Set<ExternalLibraryModel> getExternalLibraryModels();

  Set<String> getSemanticTerms();

  Optional<DisplayModel> getDisplayModel();

  StereotypeModel getStereotype();

  Optional<DeprecationModel> getDeprecationModel();
}
