// Stand-in for outside code: org.mule.tooling.client.api.el.Position, with the members its callers use.
package org.mule.tooling.client.api.el;

import java.io.Serializable;

/** A position in a script: line, column and offset from the start. */
public class Position implements Serializable {

  private final int line;
  private final int column;
  private final int offset;

  public Position(int line, int column, int offset) {
    this.line = line;
    this.column = column;
    this.offset = offset;
  }

  public int getLine() {
    return line;
  }

  public int getColumn() {
    return column;
  }

  public int getOffset() {
    return offset;
  }
}
