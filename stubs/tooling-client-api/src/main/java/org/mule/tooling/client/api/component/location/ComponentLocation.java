// Stand-in for outside code: org.mule.tooling.client.api.component.location.ComponentLocation, with the members its callers use.
package org.mule.tooling.client.api.component.location;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;

import org.mule.tooling.client.api.component.TypedComponentIdentifier;

/** Where a component stands in an artifact: its location path, identifier, path parts and source position. */
public class ComponentLocation implements Serializable {

  private final String location;
  private final TypedComponentIdentifier componentIdentifier;
  private final List<LocationPart> parts;
  private final SourceCodeLocation sourceCodeLocation;

  public ComponentLocation(String location, TypedComponentIdentifier componentIdentifier, List<LocationPart> parts,
                           SourceCodeLocation sourceCodeLocation) {
    this.location = location;
    this.componentIdentifier = componentIdentifier;
    this.parts = parts;
    this.sourceCodeLocation = sourceCodeLocation;
  }

  public String getLocation() {
    return location;
  }

  public TypedComponentIdentifier getComponentIdentifier() {
    return componentIdentifier;
  }

  public List<LocationPart> getParts() {
    return parts;
  }

  public Optional<SourceCodeLocation> getSourceCodeLocation() {
    return Optional.ofNullable(sourceCodeLocation);
  }
}
