// Stand-in for outside code: com.garletia.weave.engine.location.Location, with the members its callers use.
package com.garletia.weave.engine.location;

/** Where an error of the engine stands. */
public interface Location {
}
