// Stand-in for outside code: com.garletia.weave.engine.location.Position, with the members its callers use.
package com.garletia.weave.engine.location;

/** A place in a script: its offset, its line and its column (both from 1). */
public class Position {

  private final int index;
  private final int line;
  private final int column;

  public Position(int index, int line, int column) {
    this.index = index;
    this.line = line;
    this.column = column;
  }

  public int index() {
    return index;
  }

  public int line() {
    return line;
  }

  public int column() {
    return column;
  }
}
