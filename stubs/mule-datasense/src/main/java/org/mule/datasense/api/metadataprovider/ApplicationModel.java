// Stand-in for outside code: org.mule.datasense.api.metadataprovider.ApplicationModel, with the members its callers use.
package org.mule.datasense.api.metadataprovider;

import java.net.URI;
import java.util.List;
import java.util.Optional;

import org.mule.runtime.ast.api.ArtifactAst;

/** The application DataSense resolves: its configuration, the custom types it declares, and its resources. */
public interface ApplicationModel {

  String getName();

  ArtifactAst getMuleApplicationModel();

  List<String> findTypesDataList();

  Optional<URI> findResource(String resource);
}
