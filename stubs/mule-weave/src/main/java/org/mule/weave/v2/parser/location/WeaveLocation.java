// Stand-in for outside code: org.mule.weave.v2.parser.location.WeaveLocation, with the members its callers use.
package org.mule.weave.v2.parser.location;

import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.Option;
import scala.Tuple3;

/** A span of a script. */
public class WeaveLocation {

  private final Position startPosition;
  private final Position endPosition;
  private final NameIdentifier resourceName;

  public WeaveLocation(Position startPosition, Position endPosition, NameIdentifier resourceName) {
    this.startPosition = startPosition;
    this.endPosition = endPosition;
    this.resourceName = resourceName;
  }

  public Position startPosition() {
    return startPosition;
  }

  public Position endPosition() {
    return endPosition;
  }

  public NameIdentifier resourceName() {
    return resourceName;
  }

  public static Option<Tuple3<Position, Position, NameIdentifier>> unapply(WeaveLocation location) {
    return location == null ? Option.empty()
        : Option.apply(new Tuple3<>(location.startPosition, location.endPosition, location.resourceName));
  }
}
