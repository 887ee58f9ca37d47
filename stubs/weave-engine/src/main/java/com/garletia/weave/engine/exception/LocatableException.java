// Stand-in for outside code: com.garletia.weave.engine.exception.LocatableException, with the members its callers use.
package com.garletia.weave.engine.exception;

import com.garletia.weave.engine.location.Location;
import com.garletia.weave.engine.location.WeaveLocation;

/** An engine error that points at a span of the script. */
public class LocatableException extends RuntimeException {

  private static final long serialVersionUID = 1L;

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

  /** The script line the error starts on, and a caret under its first character. */
  public String formatErrorLine() {
    if (!(location instanceof WeaveLocation)) {
      return "";
    }
    int index = Math.min(((WeaveLocation) location).startPosition().index(), script.length());
    int start = script.lastIndexOf('\n', index - 1) + 1;
    int end = script.indexOf('\n', index);
    String line = script.substring(start, end < 0 ? script.length() : end);
    StringBuilder caret = new StringBuilder();
    for (int i = start; i < index; i++) {
      caret.append(script.charAt(i) == '\t' ? '\t' : ' ');
    }
    return line + "\n" + caret + "^";
  }
}
