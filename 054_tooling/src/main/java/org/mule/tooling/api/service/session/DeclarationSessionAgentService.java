/*
 * Contract for the lifecycle of declaration sessions. A session is created from dependencies, an
 * artifact declaration and deployment properties. It is then looked up by the string id of its
 * container and finally deleted by that id.
 */
package org.mule.tooling.api.service.session;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.runtime.module.tooling.api.ArtifactAgnosticServiceBuilder;

public interface DeclarationSessionAgentService {

  DeclarationSessionContainer createDeclarationSession(List<ArtifactAgnosticServiceBuilder.Dependency> dependencies,
                                                       ArtifactDeclaration declaration,
                                                       Map<String, String> deploymentProperties);

  /**
   * Returns empty when no session has this id, and callers map that case to a not-found response.
   */
  Optional<DeclarationSessionContainer> getSession(String sessionId);

  boolean deleteSession(String currentSessionId);

}
