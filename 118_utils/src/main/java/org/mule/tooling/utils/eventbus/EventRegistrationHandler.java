/*
 * Bundles one bus, handler holder and event type so that registration can be undone and redone
 * later.
 */
package org.mule.tooling.utils.eventbus;

public class EventRegistrationHandler {

	private EventBus bus;
	private EventBus.EventHandlerHolder holder;
	private EventType<? extends IEventHandler> type;

	public EventRegistrationHandler(EventBus bus, EventBus.EventHandlerHolder holder,
			EventType<? extends IEventHandler> type) {
		this.bus = bus;
		this.holder = holder;
		this.type = type;
	}

	/**
	 * Reverses register by passing the bus the same type and holder.
	 */
	public void unregister() {
		this.bus.unRegister(type, holder);
	}
	
	public void register() {
		this.bus.register(type, holder);
	}
}
