// Stand-in for outside code: org.mule.tooling.client.api.extension.model.source.SourceModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.source;

import org.mule.tooling.client.api.extension.model.ComponentModel;
import java.util.Optional;
import org.mule.tooling.client.api.extension.model.metadata.MetadataKeyIdModel;

public interface SourceModel extends ComponentModel {

  String getName();

  Optional<MetadataKeyIdModel> getMetadataKeyIdModel();

  boolean hasResponse();

  Optional<SourceCallbackModel> getSuccessCallback();

  Optional<SourceCallbackModel> getErrorCallback();
}
