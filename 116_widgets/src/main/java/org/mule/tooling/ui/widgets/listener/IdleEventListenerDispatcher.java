package org.mule.tooling.ui.widgets.listener;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * A Background Event Listener is a Listener that will wait the event
 * from the one to dispatch for a period of time and will be fired 
 * the last event of that time period.
 */
public abstract class IdleEventListenerDispatcher<T> {
	
	public static final long DEFAULT_TIME_WAIT = 1000;
	
	private long idleTime;
	private long eventTime;
	private Display display;
	private T currentEvent;

	/**
	 * Registering starts the shared poller, and disposing the target unregisters so the poller can
	 * stop.
	 */
	public IdleEventListenerDispatcher(long idleTime, Control target) {
		this.idleTime = idleTime;
		display = target.getDisplay();
		target.addDisposeListener(new DisposeListener() {	
			@Override
			public void widgetDisposed(DisposeEvent e) {
				try {
					IdleEventListenerPoller.unregister(IdleEventListenerDispatcher.this);
				} catch (Exception ex) {
					ex.printStackTrace();
				}				
			}
		});
		IdleEventListenerPoller.register(this);
	}
	
	protected abstract void callListener(T event);	
	
	/**
	 * Only the latest event is kept, and each new one restarts the quiet period.
	 */
	protected void onEvent(T event) {
		this.currentEvent = event;
		this.eventTime = System.currentTimeMillis();
		IdleEventListenerPoller.notifyEvent();
		
	}
	
	public long getIdleTime() {
		return idleTime;
	}
	
	/**
	 * Runs on the poller thread. With idleTime 1000, events at 0 and 600 ms deliver only the
	 * second one, no sooner than 1600 ms.
	 */
	public void checkAndDispatch() {
		long elapsed = System.currentTimeMillis() - eventTime;
		final T thisEvent = currentEvent;
		if (thisEvent != null && elapsed > idleTime) {
			// Cleared so an event is delivered once; callListener then runs on the UI thread.
			currentEvent = null;
			display.asyncExec(new Runnable() {				
				@Override
				public void run() {
					callListener(thisEvent);				
				}
			});
			
		}
	}
}
