// Stand-in for outside code: com.garletia.weave.engine.exception.ExecutionException, with the members its callers use.
package com.garletia.weave.engine.exception;

import com.garletia.weave.engine.location.Location;

/** An error met while compiling or running a script. */
public class ExecutionException extends LocatableException {

  public ExecutionException(String message, Location location, String script) {
    super(message, location, script);
  }
}
