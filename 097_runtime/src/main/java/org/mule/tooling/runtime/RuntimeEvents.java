/*
 * Holds the event type id used to publish runtime started and stopped notifications.
 */
package org.mule.tooling.runtime;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.exception.IllegalCreationException;

public class RuntimeEvents {
    
    /**
     * Not instantiable; even reflective construction throws.
     */
    private RuntimeEvents() {
        throw new IllegalCreationException();
    }

    public static final EventType<RuntimeStateChangedHandler> STATE_CHANGED = EventType.id("RUNTIME_STATE_CHANGED");

}
