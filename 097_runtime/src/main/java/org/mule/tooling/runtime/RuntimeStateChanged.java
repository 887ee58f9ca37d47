/*
 * Event that tells RuntimeStateChangedHandler listeners the runtime has started or stopped.
 * Instances come only from the two factory methods, each of which fixes the state. The event bus
 * matches these events by RuntimeEvents.STATE_CHANGED and calls dispatch, which picks the handler
 * method.
 */
package org.mule.tooling.runtime;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class RuntimeStateChanged implements IEvent<RuntimeStateChangedHandler> {

    public enum State {STARTED, STOPPED}

    private State state;

    private RuntimeStateChanged(State state) {
        this.state = state;
    }

    public static RuntimeStateChanged startedEvent() {
        return new RuntimeStateChanged(State.STARTED);
    }

    public static RuntimeStateChanged stoppedEvent() {
        return new RuntimeStateChanged(State.STOPPED);
    }

    @Override
    public EventType<RuntimeStateChangedHandler> getAssociatedType() {
        return RuntimeEvents.STATE_CHANGED;
    }

    @Override
    public void dispatch(RuntimeStateChangedHandler handler) {
        switch (this.state) {
            case STARTED:
                handler.onRuntimeStarted();
                break;
            case STOPPED:
                handler.onRuntimeStopped();
                break;
            default:
                // Reached only if State gains a value that has no case here.
                throw new IllegalArgumentException("Unsupported event type");
        }
    }
}
