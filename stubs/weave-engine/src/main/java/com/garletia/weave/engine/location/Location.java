// Stand-in for outside code: com.garletia.weave.engine.location.Location, the type of an error's place.
package com.garletia.weave.engine.location;

public interface Location {
}
