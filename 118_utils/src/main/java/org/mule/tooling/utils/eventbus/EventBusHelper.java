/*
 * Collects the EventRegistrationHandlers from registrations made through it, so a component can
 * undo them all in one unregister call, either directly or when an SWT widget is disposed.
 */
package org.mule.tooling.utils.eventbus;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Widget;

public class EventBusHelper {

	private List<EventRegistrationHandler> handlers = new ArrayList<>();
	
	public <T extends IEventHandler> void registerListener(EventBus bus, EventType<T> type, T listener) {
		addHandler(bus.registerListener(type, listener));
	}
	
	public <T extends IEventHandler> void registerListener(EventBus bus, EventType<T> type, T listener,int priority) {
		addHandler(bus.registerListener(type, listener, priority));
	}
	
	public <T extends IEventHandler> void registerUIListener(EventBus bus, EventType<T> type, T listener) {
		addHandler(bus.registerUIThreadListener(type, listener));
	}
	
	public <T extends IEventHandler> void registerUIListener(EventBus bus, EventType<T> type, T listener,int priority) {
		addHandler(bus.registerUIThreadListener(type, listener,priority));
	}
	
	public void unregister() {
		// The list is swapped out before iterating, so registrations added meanwhile land in the
		// fresh list; a second call finds it empty and does nothing.
		List<EventRegistrationHandler> oldHandlers = handlers;
		handlers = new ArrayList<>();
		for (EventRegistrationHandler handler : oldHandlers) {
			handler.unregister();
		}
	}
	
	public void unregisterWith(final Widget scrolledComposite) {
		scrolledComposite.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				unregister();
				// The listener removes itself, so it runs at most once per widget.
				scrolledComposite.removeDisposeListener(this);
			}
		});		
	}
	
	private void addHandler(EventRegistrationHandler handler) {
		this.handlers.add(handler);
	}

	/**
	 * Adopts handles obtained elsewhere so that they are released together with the rest on
	 * unregister.
	 */
	public void addAllHandler(List<EventRegistrationHandler> handler) {
		handlers.addAll(handler);
	}
}
