// Stand-in for outside code: org.mule.tooling.client.api.artifact.ast.ArtifactAst, with the members its callers use.
package org.mule.tooling.client.api.artifact.ast;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.tooling.client.api.error.ErrorTypeRepository;
import org.mule.tooling.client.api.extension.model.ExtensionModel;

/** The configuration of an application or domain as the client hands it over: its components, extensions and error types. */
public class ArtifactAst implements Serializable {

  private final ArtifactAst parent;
  private final Set<ExtensionModel> dependencies;
  private final ErrorTypeRepository errorTypeRepository;
  private final List<ComponentAst> topLevelComponents;

  public ArtifactAst(ArtifactAst parent, Set<ExtensionModel> dependencies, ErrorTypeRepository errorTypeRepository,
                     List<ComponentAst> topLevelComponents) {
    this.parent = parent;
    this.dependencies = dependencies;
    this.errorTypeRepository = errorTypeRepository;
    this.topLevelComponents = topLevelComponents;
  }

  /** The AST of the domain of an application; none for a domain or an application of no domain. */
  public Optional<ArtifactAst> getParent() {
    return Optional.ofNullable(parent);
  }

  public Set<ExtensionModel> getDependencies() {
    return dependencies;
  }

  public ErrorTypeRepository getErrorTypeRepository() {
    return errorTypeRepository;
  }

  public List<ComponentAst> getTopLevelComponents() {
    return topLevelComponents;
  }
}
