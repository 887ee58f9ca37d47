// Stand-in for outside code: the runtime's tooling module API.
package org.mule.runtime.module.tooling.api.artifact;

import org.mule.runtime.module.tooling.api.ArtifactAgnosticServiceBuilder;

public interface DeclarationSessionBuilder extends ArtifactAgnosticServiceBuilder<DeclarationSessionBuilder, DeclarationSession> {
}
