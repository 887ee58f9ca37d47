/*
 * Keeps, for each event type, a priority-sorted list of handler holders in a concurrent map,
 * optionally seeded from extension-point contributions. Firing is per thread: the first fireEvent
 * on a thread drains that thread's queue, and events fired by handlers are appended and delivered
 * after the current one rather than nested inside it. Handlers marked for the UI thread run
 * directly when already on a display thread and are otherwise posted asynchronously to the
 * workbench display. Registering returns an EventRegistrationHandler that can later undo the
 * registration.
 */
package org.mule.tooling.utils.eventbus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.utils.SilentRunner;
import org.mule.tooling.utils.UtilsPlugin;

public class EventBus implements IEventBus {
	/**
	 * Orders holders by priority alone, while equals and hashCode compare only the handler, so
	 * unRegister can match a holder built with any priority or thread flag.
	 */
	static class EventHandlerHolder implements Comparable<EventHandlerHolder> {

		private IEventHandler handler;
		private Integer priority;
		private boolean uiThread;

		public EventHandlerHolder(IEventHandler handler, Integer priority, boolean uiThread) {
			super();
			this.handler = handler;
			this.priority = priority;
			this.uiThread = uiThread;
		}

		public Integer getPriority() {
			return priority;
		}

		public IEventHandler getHandler() {
			return handler;
		}

		public boolean isUiThread() {
			return uiThread;
		}

		@Override
		public int compareTo(EventHandlerHolder o) {
			// Lower values run first: priorities 5, 0 and -1 run as -1, 0, 5, and equal priorities
			// keep registration order because Collections.sort is stable.
			return priority.compareTo(o.priority);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((handler == null) ? 0 : handler.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof EventHandlerHolder))
				return false;
			EventHandlerHolder other = (EventHandlerHolder) obj;
			if (handler == null) {
				if (other.handler != null)
					return false;
			} else if (!handler.equals(other.handler))
				return false;
			return true;
		}
	}


	
	private static final String ATTRIBUTE_EVENT_ID = "eventId";
	private static final String ATTRIBUTE_HANDLER_CLASS = "handlerClass";

	private Map<EventType<?>, List<EventHandlerHolder>> listeners = new ConcurrentHashMap<>();
	/**
	 * Static, so across all buses only the first one constructed with a non-null extension-point
	 * id loads contributions; later ones skip loading.
	 */
	private static AtomicBoolean extensionPointListenersInitialized = new AtomicBoolean(false);
	/**
	 * Each thread gets its own queue, which makes the in-progress check in fireEvent specific to
	 * that thread.
	 */
	private ThreadLocal<Queue<IEvent<?>>> eventsQueue = new ThreadLocal<Queue<IEvent<?>>>();
	/**
	 * When true, every handler is treated as UI-bound, whatever its own flag says.
	 */
	private boolean runInUIThread = false;

	public EventBus() {
		 this((String) null);
	}
	
	public EventBus(boolean runInUIThread) {
		this((String) null);
		this.runInUIThread = runInUIThread;
	}
	
	public EventBus(String extensionPointId) {

		if (extensionPointId != null) {
			loadExtensionPointListeners(extensionPointId);
		}
	}

	private void loadExtensionPointListeners(String extensionPointId) {
		if (extensionPointListenersInitialized.compareAndSet(false, true)) {
			for (IConfigurationElement configurationElement : Platform.getExtensionRegistry()
					.getConfigurationElementsFor(extensionPointId)) {
				registerExtensionPointListener(configurationElement);
			}
		}
	}

	private void registerExtensionPointListener(IConfigurationElement configurationElement) {
		String eventId = configurationElement.getAttribute(ATTRIBUTE_EVENT_ID);
		if (eventId != null) {
			EventType<IEventHandler> eventType = EventType.id(eventId);
			// The handler instance comes from the class named in the handlerClass attribute; a
			// CoreException only logs a warning and skips that contribution.
			try {
				IEventHandler eventListener = IEventHandler.class
						.cast(configurationElement.createExecutableExtension(ATTRIBUTE_HANDLER_CLASS));
				// Contributed handlers get priority 0 and are not bound to the UI thread.
				registerListener(eventType, eventListener);
			} catch (CoreException e) {
				UtilsPlugin.logWarning("Error registering event listener for " + eventType,e);
			}
		} else {
			UtilsPlugin.logWarning("Error registering event listener, null event id",null);
		}
	}

	public <T extends IEventHandler> EventRegistrationHandler registerListener(EventType<T> type, T listener) {
		return registerListener(type, listener, 0);
	}

	public <T extends IEventHandler> EventRegistrationHandler registerUIThreadListener(EventType<T> type, T listener) {
		EventHandlerHolder eventHolder = new EventHandlerHolder(listener, 0, true);
		return register(type, eventHolder);
	}

	public <T extends IEventHandler> EventRegistrationHandler registerUIThreadListener(EventType<T> type, T listener, int priority) {
		EventHandlerHolder eventHolder = new EventHandlerHolder(listener, priority, true);
		return register(type, eventHolder);
	}
	
	public <T extends IEventHandler> EventRegistrationHandler registerListener(EventType<T> type, T listener, int priority) {
		EventHandlerHolder eventHolder = new EventHandlerHolder(listener, priority, false);
		return register(type, eventHolder);
	}

	protected <T extends IEventHandler> EventRegistrationHandler register(EventType<T> type,
			EventHandlerHolder eventHolder) {
		// computeIfAbsent creates the list atomically, but the ArrayList itself is guarded by
		// locking on the type key, the same lock unRegister takes.
		List<EventHandlerHolder> eventHandlerHolders = listeners.computeIfAbsent(type, eventType -> new ArrayList<>());
		synchronized (type) {
			eventHandlerHolders.add(eventHolder);
			// Re-sorting after every add keeps the list in priority order for dispatch.
			Collections.sort(eventHandlerHolders);
		}
		return new EventRegistrationHandler(this, eventHolder,type);
	}

	private <T extends IEventHandler> List<EventHandlerHolder> getListeners(EventType<T> type) {
		return listeners.get(type);
	}

	public <T extends IEventHandler> void unRegisterListener(EventType<T> type, T listener) {
		// The priority and thread flag here do not matter for matching; the list removes only the
		// first equal holder, so a handler registered twice needs two calls.
		EventHandlerHolder eventHolder = new EventHandlerHolder(listener, 0,false);
		unRegister(type, eventHolder);
		
	}
	
	protected <T extends IEventHandler> void unRegister(EventType<T> type,
														EventHandlerHolder eventHolder) {
		List<EventHandlerHolder> handlers = listeners.get(type);
		if(handlers != null){
			synchronized (type) {
				handlers.remove(eventHolder); 
			}
		}		
	}

	@Override
	public <T extends IEventHandler> void fireEvent(IEvent<T> event) {

		// An empty queue means no dispatch is running on this thread, so this call drains the
		// queue; otherwise the outer loop delivers the event later.
		if (getStack().isEmpty()) {
			getStack().add(event);
			doFireEvent();
		} else {
			getStack().add(event);
		}
		
	}

	private <T extends IEventHandler> void doFireEvent() {
		do {
			// Stays queued while its handlers run, so events they fire are only queued behind it.
			final IEvent<T> event = (IEvent<T>) getStack().peek();

			EventType<?> associatedType = event.getAssociatedType();
			final List<EventHandlerHolder> handlers = getListeners(associatedType) ;
			if (handlers != null ) {
				// Iterates over a snapshot array, so handlers added or removed during dispatch do
				// not change who receives this event.
				for (final EventHandlerHolder handlerHolder : handlers.toArray(new EventHandlerHolder[handlers.size()])) {
					SilentRunner.run(new Callable<Void>(){
							@Override
							public Void call() throws Exception {
								if(needsToRunInUIThread(handlerHolder)){
								    // A current display means this is a UI thread, so dispatch is
								    // synchronous; otherwise asyncExec runs it later, possibly
								    // after the queue has drained.
								    if(Display.getCurrent() != null){
										event.dispatch((T) handlerHolder.getHandler());
									} else {
										EventBus.runUI(new java.lang.Runnable() {
											
											@Override
											public void run() {
												event.dispatch((T) handlerHolder.getHandler());
											}
										});
										
									}
								} else {
									event.dispatch((T) handlerHolder.getHandler());
								}
								return null;
							}			
						}, null );				
				}
			}
			// If a handler of A fires B and then C, the queue holds A, B, C; polling A leaves B
			// and C, which the loop delivers in that order.
			getStack().poll();

		} while (!getStack().isEmpty());
	}
		
	private static void runUI(java.lang.Runnable task)
    {
        // When the workbench is not running, the task is silently dropped.
        if (PlatformUI.isWorkbenchRunning()) 
        { 
            PlatformUI.getWorkbench().getDisplay().asyncExec(task);
        } 
    }
	
	public void cleanAllListeners() {
		// Contributed handlers removed here are not reloaded by any later bus, because the static
		// flag stays set.
		listeners.clear();
	}

	/**
	 * Lazily creates this thread's queue; despite the name, events leave it in first-in, first-out
	 * order.
	 */
	private Queue<IEvent<?>> getStack() {
		Queue<IEvent<?>> queue = eventsQueue.get();
		if (queue == null) {
			queue = new LinkedList<>();
			eventsQueue.set(queue);
		}
		return queue;
	}
	
	protected boolean needsToRunInUIThread(EventHandlerHolder handlerHolder){
		if(handlerHolder.isUiThread() || runInUIThread){
			return true;
		}
		return false;
	}

}
