/*
 * Holds the three inputs of a declaration session creation, all set once by the constructor; with
 * no setters, the fields change only through the list, declaration and map references handed in,
 * which the getters return as they are.
 */
package org.mule.tooling.api.request.session;

import java.util.List;
import java.util.Map;

import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.tooling.api.request.session.model.Dependency;

/**
 * What the agent needs to create a declaration session: the plug-ins, the declared global elements and the
 * session properties.
 */
public class DeclarationSessionCreationRequest {

  private List<Dependency> dependencies;
  private ArtifactDeclaration artifactDeclaration;
  private Map<String, String> sessionProperties;

  /**
   * Stores the arguments as given, with no copy and no null check, so a null list or map reaches
   * callers of the getters as null.
   */
  public DeclarationSessionCreationRequest(List<Dependency> dependencies, ArtifactDeclaration artifactDeclaration,
                                           Map<String, String> sessionProperties) {
    this.dependencies = dependencies;
    this.artifactDeclaration = artifactDeclaration;
    this.sessionProperties = sessionProperties;
  }

  public List<Dependency> getDependencies() {
    return dependencies;
  }

  public ArtifactDeclaration getArtifactDeclaration() {
    return artifactDeclaration;
  }

  public Map<String, String> getSessionProperties() {
    return sessionProperties;
  }
}
