// Stand-in for outside code: com.garletia.weave.engine.exception.ExecutionException, with the members its callers use.
package com.garletia.weave.engine.exception;

import com.garletia.weave.engine.location.Location;

/** A script the engine could not compile or run. */
public class ExecutionException extends LocatableException {

  private static final long serialVersionUID = 1L;

  public ExecutionException(String message, Location location, String script) {
    super(message, location, script);
  }
}
