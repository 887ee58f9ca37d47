// Stand-in for outside code: com.garletia.weave.engine.exception.LocatableException, with the members its callers use.
package com.garletia.weave.engine.exception;

import com.garletia.weave.engine.location.Location;
import com.garletia.weave.engine.location.WeaveLocation;

/** An error of the engine at a place of a script. */
public class LocatableException extends RuntimeException {

  private final Location location;
  private final String script;

  public LocatableException(String message, Location location, String script) {
    super(message);
    this.location = location;
    this.script = script;
  }

  public Location location() {
    return location;
  }

  /** The script's line where the error starts, and under it a caret at the error's column. */
  public String formatErrorLine() {
    if (!(location instanceof WeaveLocation)) {
      return "";
    }
    int index = ((WeaveLocation) location).startPosition().index();
    int lineStart = script.lastIndexOf('\n', index - 1) + 1;
    int lineEnd = script.indexOf('\n', index);
    String line = script.substring(lineStart, lineEnd < 0 ? script.length() : lineEnd);
    return line + "\n" + " ".repeat(index - lineStart) + "^";
  }
}
