// Stand-in for outside code: org.mule.tooling.client.api.extension.model.operation.OperationModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.operation;

import org.mule.tooling.client.api.extension.model.ComponentModel;
import java.util.Optional;
import org.mule.tooling.client.api.extension.model.metadata.MetadataKeyIdModel;

public interface OperationModel extends ComponentModel {

  String getName();

  Optional<MetadataKeyIdModel> getMetadataKeyIdModel();
}
