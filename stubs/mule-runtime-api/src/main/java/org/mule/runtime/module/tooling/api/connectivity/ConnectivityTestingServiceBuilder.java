// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.module.tooling.api.connectivity;

import org.mule.runtime.api.connectivity.ConnectivityTestingService;
import org.mule.runtime.app.declaration.api.ArtifactDeclaration;

public interface ConnectivityTestingServiceBuilder {

  ConnectivityTestingServiceBuilder addDependency(String groupId, String artifactId, String artifactVersion,
                                                  String classifier, String type);

  ConnectivityTestingServiceBuilder setArtifactDeclaration(ArtifactDeclaration artifactDeclaration);

  ConnectivityTestingService build();
}
