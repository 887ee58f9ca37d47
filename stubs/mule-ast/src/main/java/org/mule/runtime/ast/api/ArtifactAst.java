// Stand-in for outside code: org.mule.runtime.ast.api.ArtifactAst, with the members its callers use.
package org.mule.runtime.ast.api;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.mule.runtime.api.exception.ErrorTypeRepository;
import org.mule.runtime.api.meta.model.ExtensionModel;

/** The parsed configuration of an application or domain: its top-level components and the extensions it uses. */
public interface ArtifactAst {

  Stream<ComponentAst> topLevelComponentsStream();

  /** The components at any depth, parents before their children. */
  default Stream<ComponentAst> recursiveStream() {
    return topLevelComponentsStream().flatMap(ComponentAst::recursiveStream);
  }

  Set<ExtensionModel> dependencies();

  Optional<ArtifactAst> getParent();

  /** The error types the artifact's configuration may name. */
  ErrorTypeRepository getErrorTypeRepository();
}
