// Stand-in for outside code: com.garletia.weave.engine.location.Position, with the members its callers use.
package com.garletia.weave.engine.location;

/** A place in a script: character index, line and column (from 1). */
public class Position {

  private final int index;
  private final int line;
  private final int column;

  public Position(int index, int line, int column) {
    this.index = index;
    this.line = line;
    this.column = column;
  }

  /** The position of a character index of a script. */
  public static Position of(String script, int index) {
    int line = 1;
    int lineStart = 0;
    for (int i = 0; i < index && i < script.length(); i++) {
      if (script.charAt(i) == '\n') {
        line++;
        lineStart = i + 1;
      }
    }
    return new Position(index, line, index - lineStart + 1);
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
