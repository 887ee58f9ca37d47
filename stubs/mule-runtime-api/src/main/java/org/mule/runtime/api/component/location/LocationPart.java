// Stand-in for outside code: org.mule.runtime.api.component.location.LocationPart, with the members its callers use.
package org.mule.runtime.api.component.location;

import java.util.Optional;
import java.util.OptionalInt;

import org.mule.runtime.api.component.TypedComponentIdentifier;

/** One step of a component's location path, with the identifier and position of the element it names. */
public interface LocationPart {

  String getPartPath();

  Optional<TypedComponentIdentifier> getPartIdentifier();

  Optional<String> getFileName();

  OptionalInt getLine();

  OptionalInt getColumn();
}
