// Stand-in for outside code: com.garletia.weave.engine.location.WeaveLocation, with the members its callers use.
package com.garletia.weave.engine.location;

/** A span of a script. */
public class WeaveLocation implements Location {

  private final Position startPosition;
  private final Position endPosition;

  public WeaveLocation(Position startPosition, Position endPosition) {
    this.startPosition = startPosition;
    this.endPosition = endPosition;
  }

  public Position startPosition() {
    return startPosition;
  }

  public Position endPosition() {
    return endPosition;
  }
}
