/*
 * An event names its type and delivers itself to a matching handler.
 */
package org.mule.tooling.utils.eventbus;

public interface IEvent<T extends IEventHandler> {

	public EventType<T> getAssociatedType();

	public void dispatch(T handler);
}
