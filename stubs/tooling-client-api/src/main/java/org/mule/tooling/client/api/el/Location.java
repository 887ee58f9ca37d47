// Stand-in for outside code: org.mule.tooling.client.api.el.Location, with the members its callers use.
package org.mule.tooling.client.api.el;

import java.io.Serializable;

/** The stretch of a script a message points at. */
public class Location implements Serializable {

  private final Position startPosition;
  private final Position endPosition;

  public Location(Position startPosition, Position endPosition) {
    this.startPosition = startPosition;
    this.endPosition = endPosition;
  }

  public Position getStartPosition() {
    return startPosition;
  }

  public Position getEndPosition() {
    return endPosition;
  }
}
