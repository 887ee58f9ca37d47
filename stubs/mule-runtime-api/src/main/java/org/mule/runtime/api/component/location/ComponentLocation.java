// Stand-in for outside code: where a component stands in an application.
package org.mule.runtime.api.component.location;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import org.mule.runtime.api.component.TypedComponentIdentifier;

public interface ComponentLocation {

  String getLocation();

  String getRootContainerName();

  TypedComponentIdentifier getComponentIdentifier();

  /** The path parts from the root container down to the component; none when unknown. */
  default List<LocationPart> getParts() {
    return Collections.emptyList();
  }

  default Optional<String> getFileName() {
    return Optional.empty();
  }

  default OptionalInt getLine() {
    return OptionalInt.empty();
  }

  default OptionalInt getColumn() {
    return OptionalInt.empty();
  }
}
