package org.mule.tooling.client.internal.utils;

import java.util.Optional;
import java.util.stream.Stream;

import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.tooling.client.api.component.location.Location;

/**
 * Finds the component of an artifact's AST at a location: the global element named by the location, then the
 * component within it (or the global element itself) whose location is the one asked for.
 */
public class ComponentModelLocatorHelper {

  public Optional<ComponentAst> findComponentModel(ArtifactAst artifactAst, Location location) {
    String globalName = location.getGlobalName();
    String path = location.toString();
    return artifactAst.topLevelComponentsStream()
        .filter(component -> component.getComponentId().map(globalName::equals).orElse(false))
        .flatMap(ComponentModelLocatorHelper::withChildren)
        .filter(component -> component.getLocation() != null && path.equals(component.getLocation().getLocation()))
        .findFirst();
  }

  private static Stream<ComponentAst> withChildren(ComponentAst component) {
    return Stream.concat(Stream.of(component), component.directChildrenStream().flatMap(ComponentModelLocatorHelper::withChildren));
  }
}
