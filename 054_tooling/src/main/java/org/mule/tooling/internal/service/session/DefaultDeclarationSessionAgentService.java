/*
 * Creates declaration sessions through the tooling service and keeps each in a concurrent map
 * under a fresh id, so later requests can find or dispose it. setToolingService must come before
 * createDeclarationSession. That method builds the session from the dependencies, declaration and
 * properties given, then stores a container for it and returns the container. getSession and
 * deleteSession look up the same map; deleting also disposes the session.
 */
package org.mule.tooling.internal.service.session;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.runtime.module.tooling.api.ArtifactAgnosticServiceBuilder;
import org.mule.runtime.module.tooling.api.ToolingService;
import org.mule.runtime.module.tooling.api.ToolingServiceAware;
import org.mule.runtime.module.tooling.api.artifact.DeclarationSessionBuilder;
import org.mule.tooling.api.service.session.DeclarationSessionAgentService;
import org.mule.tooling.api.service.session.DeclarationSessionContainer;
import org.mule.tooling.internal.service.AbstractConfigurableService;

/**
 * Keeps the declaration sessions created through the runtime's tooling service, each under a new random id.
 */
public class DefaultDeclarationSessionAgentService extends AbstractConfigurableService
    implements DeclarationSessionAgentService, ToolingServiceAware {

  /**
   * An entry stays here from createDeclarationSession until deleteSession removes it.
   */
  private final Map<String, DeclarationSessionContainer> createdSessions = new ConcurrentHashMap<>();
  private ToolingService toolingService;

  @Override
  public void setToolingService(ToolingService toolingService) {
    this.toolingService = toolingService;
  }

  @Override
  public DeclarationSessionContainer createDeclarationSession(List<ArtifactAgnosticServiceBuilder.Dependency> dependencies,
                                                              ArtifactDeclaration declaration,
                                                              Map<String, String> deploymentProperties) {
    DeclarationSessionBuilder builder = toolingService.newDeclarationSessionBuilder();
    dependencies.forEach(builder::addDependency);
    builder.setArtifactDeclaration(declaration);
    builder.setArtifactProperties(deploymentProperties);
    String id;
    // A new UUID is drawn while the current one is already a key, so the new id is not one already
    // in use.
    do {
      id = UUID.randomUUID().toString();
    } while (createdSessions.containsKey(id));
    DeclarationSessionContainer container = new DefaultDeclarationSessionContainer(id, builder.build());
    // Stored before returning, so getSession finds the returned container's id at once.
    createdSessions.put(id, container);
    return container;
  }

  @Override
  public Optional<DeclarationSessionContainer> getSession(String sessionId) {
    // An unknown id gives an empty Optional rather than null; a null id throws, as
    // ConcurrentHashMap rejects null keys.
    return Optional.ofNullable(createdSessions.get(sessionId));
  }

  /**
   * Disposes the session and forgets it; false when no session has that id.
   */
  @Override
  public boolean deleteSession(String sessionId) {
    // Removed before disposing, so the id is no longer found while its session is being disposed.
    DeclarationSessionContainer container = createdSessions.remove(sessionId);
    if (container == null) {
      return false;
    }
    container.getSession().dispose();
    return true;
  }

  /**
   * The live map, not a copy: entries put or removed through it change what the service finds.
   */
  Map<String, DeclarationSessionContainer> getCreatedSessions() {
    return createdSessions;
  }
}
