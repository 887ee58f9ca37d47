package org.mule.tooling.platform.events;

/**
 * Handle to unregister a registered listener.
 */
public interface IEventListenerHandler {
    /** Unregister the listener this handler was returned for. */
    void unregister();
}
