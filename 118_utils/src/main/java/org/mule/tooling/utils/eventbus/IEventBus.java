/*
 * Fires events typed by the handler kind they are dispatched to.
 */
package org.mule.tooling.utils.eventbus;

public interface IEventBus {

	public abstract <T extends IEventHandler> void fireEvent(IEvent<T> event);

}
