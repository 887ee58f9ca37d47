// Stand-in for outside code: org.mule.tooling.client.api.component.location.LocationPart, with the members its callers use.
package org.mule.tooling.client.api.component.location;

import java.io.Serializable;
import java.util.Optional;

import org.mule.tooling.client.api.component.TypedComponentIdentifier;

/** One step of a component location's path. */
public class LocationPart implements Serializable {

  private final String partPath;
  private final TypedComponentIdentifier partIdentifier;
  private final SourceCodeLocation sourceCodeLocation;

  public LocationPart(String partPath, TypedComponentIdentifier partIdentifier, SourceCodeLocation sourceCodeLocation) {
    this.partPath = partPath;
    this.partIdentifier = partIdentifier;
    this.sourceCodeLocation = sourceCodeLocation;
  }

  public String getPartPath() {
    return partPath;
  }

  public Optional<TypedComponentIdentifier> getPartIdentifier() {
    return Optional.ofNullable(partIdentifier);
  }

  public Optional<SourceCodeLocation> getSourceCodeLocation() {
    return Optional.ofNullable(sourceCodeLocation);
  }
}
