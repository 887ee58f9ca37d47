// Stand-in for outside code: org.mule.weave.v2.parser.location.Position, with the members its callers use.
package org.mule.weave.v2.parser.location;

/** A place in a script: character index and line (from 1). */
public class Position {

  private final int index;
  private final int line;

  public Position(int index, int line) {
    this.index = index;
    this.line = line;
  }

  public int index() {
    return index;
  }

  public int line() {
    return line;
  }
}
