/*
 * Converts the runtime's component locations, location parts, identifiers and AST metadata into
 * tooling client DTOs. toComponentLocationDTO builds on the other converters: one for the typed
 * identifier, one for each location part, and one for the source position. Optional or missing
 * runtime values become null fields in the DTOs. Every method is static and keeps no state, so
 * calls may come in any order.
 */
package org.mule.tooling.client.internal;

import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.stream.Collectors;

import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.TypedComponentIdentifier;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.component.location.LocationPart;
import org.mule.runtime.ast.api.ComponentMetadataAst;
import org.mule.tooling.client.api.component.ComponentType;
import org.mule.tooling.client.api.component.location.SourceCodeLocation;

/**
 * Static converters from the runtime's component identifiers and locations to tooling client DTOs.
 */
public class ComponentLocationFactory {

  /**
   * Only static methods are offered, so no instances are made.
   */
  private ComponentLocationFactory() {}

  public static org.mule.tooling.client.api.component.location.ComponentLocation toComponentLocationDTO(ComponentLocation componentLocation) {
    // The DTO gets a null source position unless the file name, line and column are all known.
    return new org.mule.tooling.client.api.component.location.ComponentLocation(componentLocation.getLocation(),
                                                                                toTypedComponentIdentifierDTO(componentLocation
                                                                                    .getComponentIdentifier()),
                                                                                toLocationPartsDTO(componentLocation.getParts()),
                                                                                toSourceCodeLocationDTO(componentLocation)
                                                                                    .orElse(null));
  }

  public static List<org.mule.tooling.client.api.component.location.LocationPart> toLocationPartsDTO(List<LocationPart> parts) {
    // The parts keep their order. An empty list gives an empty list.
    return parts.stream().map(ComponentLocationFactory::toLocationPartDTO).collect(Collectors.toList());
  }

  /**
   * A part without identifier or without a full position keeps its path; the missing values stay empty.
   */
  public static org.mule.tooling.client.api.component.location.LocationPart toLocationPartDTO(LocationPart locationPart) {
    // If the part has no identifier, null goes to toTypedComponentIdentifierDTO, which then
    // returns null. The part's path is always kept.
    return new org.mule.tooling.client.api.component.location.LocationPart(locationPart.getPartPath(),
                                                                           toTypedComponentIdentifierDTO(locationPart
                                                                               .getPartIdentifier().orElse(null)),
                                                                           toSourceCodeLocationDTO(locationPart).orElse(null));
  }

  public static Optional<SourceCodeLocation> toSourceCodeLocationDTO(LocationPart locationPart) {
    // Line and column are passed as method references, so they are only read when the earlier
    // checks pass.
    return toSourceCodeLocationDTO(locationPart.getFileName(), locationPart::getLine, locationPart::getColumn);
  }

  public static Optional<SourceCodeLocation> toSourceCodeLocationDTO(ComponentLocation componentLocation) {
    // This works the same way as the LocationPart overload: no file name means no position, and
    // nothing more is read.
    return toSourceCodeLocationDTO(componentLocation.getFileName(), componentLocation::getLine, componentLocation::getColumn);
  }

  /**
   * A position is given only when file, line and column are all known; it is a single point, so start and end are
   * the same.
   */
  private static Optional<SourceCodeLocation> toSourceCodeLocationDTO(Optional<String> fileName,
                                                                      java.util.function.Supplier<OptionalInt> line,
                                                                      java.util.function.Supplier<OptionalInt> column) {
    // Without a file name the line and column are never asked for.
    if (!fileName.isPresent()) {
      return Optional.empty();
    }
    // The column is asked for only after a line is found. Any missing value stops the conversion
    // with an empty result.
    OptionalInt lineValue = line.get();
    if (!lineValue.isPresent()) {
      return Optional.empty();
    }
    OptionalInt columnValue = column.get();
    if (!columnValue.isPresent()) {
      return Optional.empty();
    }
    return Optional.of(new SourceCodeLocation(fileName.get(), lineValue.getAsInt(), lineValue.getAsInt(),
                                              columnValue.getAsInt(), columnValue.getAsInt()));
  }

  /**
   * The AST's metadata spans lines and columns; positions it does not know are null.
   */
  public static SourceCodeLocation toSourceCodeLocationDTO(ComponentMetadataAst metadata) {
    // Unlike the LocationPart and ComponentLocation paths, this always builds a location. A
    // missing file name is null as well, so callers may receive a location whose fields are all
    // null.
    return new SourceCodeLocation(metadata.getFileName().orElse(null),
                                  valueOf(metadata.getStartLine()),
                                  valueOf(metadata.getEndLine()),
                                  valueOf(metadata.getStartColumn()),
                                  valueOf(metadata.getEndColumn()));
  }

  private static Integer valueOf(OptionalInt value) {
    // Unknown positions map to null rather than 0, so they stay distinct from a real position of
    // 0.
    return value.isPresent() ? value.getAsInt() : null;
  }

  /**
   * Returns null for null input, because location parts may have no identifier.
   */
  public static org.mule.tooling.client.api.component.TypedComponentIdentifier toTypedComponentIdentifierDTO(TypedComponentIdentifier typedComponentIdentifier) {
    if (typedComponentIdentifier == null) {
      return null;
    }
    // The identifier and its type are converted separately and then paired again in the DTO.
    return new org.mule.tooling.client.api.component.TypedComponentIdentifier(toComponentIdentifierDTO(typedComponentIdentifier
        .getIdentifier()), toComponentTypeToDTO(typedComponentIdentifier.getType()));
  }

  public static org.mule.tooling.client.api.component.ComponentIdentifier toComponentIdentifierDTO(ComponentIdentifier identifier) {
    // Name, namespace and namespace URI are copied across one to one.
    return new org.mule.tooling.client.api.component.ComponentIdentifier(identifier.getName(), identifier.getNamespace(),
                                                                         identifier.getNamespaceUri());
  }

  /**
   * Known types map to their named factory methods. Any other constant falls back to a plain ComponentType carrying
   * the enum name, so new runtime constants still convert.
   */
  public static ComponentType toComponentTypeToDTO(TypedComponentIdentifier.ComponentType componentType) {
    // Enum constants are compared by identity. A null type matches none of them and then fails at
    // name() with a NullPointerException.
    if (componentType == TypedComponentIdentifier.ComponentType.FLOW) {
      return ComponentType.flowComponentType(componentType.name());
    }
    if (componentType == TypedComponentIdentifier.ComponentType.ERROR_HANDLER) {
      return ComponentType.errorHandlingComponentType(componentType.name());
    }
    if (componentType == TypedComponentIdentifier.ComponentType.ON_ERROR) {
      return ComponentType.onErrorComponentType(componentType.name());
    }
    if (componentType == TypedComponentIdentifier.ComponentType.OPERATION) {
      return ComponentType.operationComponentType(componentType.name());
    }
    if (componentType == TypedComponentIdentifier.ComponentType.ROUTER) {
      return ComponentType.routerComponentType(componentType.name());
    }
    if (componentType == TypedComponentIdentifier.ComponentType.SOURCE) {
      return ComponentType.sourceComponentType(componentType.name());
    }
    // Each of the six types above has its own factory. Any other constant keeps only its name.
    return new ComponentType(componentType.name());
  }
}
