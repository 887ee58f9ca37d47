/*
 * Runs one shared background thread that drives every idle dispatcher. The thread repeatedly calls
 * checkAndDispatch on each registered dispatcher, then waits for the poll interval or until
 * notifyEvent wakes it. The first registration starts the thread, and removing the last dispatcher
 * stops it. The poll interval is the greatest common divisor of the dispatchers' idle times, never
 * below 100 ms.
 */
package org.mule.tooling.ui.widgets.listener;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IdleEventListenerPoller implements Runnable {

	private static final long MIN_IDLE_TIME = 100;

	/**
	 * Lazy holder: the poller is created when instance() is first called, and class initialization
	 * makes that creation thread-safe.
	 */
	private static class Singleton {
		private static final IdleEventListenerPoller instance = new IdleEventListenerPoller();
	}

	private static IdleEventListenerPoller instance() {
		return Singleton.instance;
	}

	private Object listenersLock = new Object();
	private List<IdleEventListenerDispatcher<?>> registeredListeners = new ArrayList<>();
	private Thread thread;
	private boolean stopped;
	private long idleTime;

	public static void register(IdleEventListenerDispatcher<?> listener) {
		instance()._register(listener);
	}

	public static void unregister(IdleEventListenerDispatcher<?> listener) {
		instance()._unregister(listener);
	}

	public static void notifyEvent() {
		instance()._notifyEvent();		
	}

	private void _register(IdleEventListenerDispatcher<?> listener) {
		synchronized (listenersLock) {
			registeredListeners.add(listener);
			// A size of 1 means the list was empty before this add, so the polling thread is
			// started.
			if (registeredListeners.size() == 1) {
				start();
			}
		}
	}

	/**
	 * Needs at least one registered dispatcher, since next() is called unconditionally. For
	 * example, 1000 and 1500 give 500, while 30 and 45 give 15, which is raised to 100.
	 */
	private long calculateIdleTime() {
		Iterator<IdleEventListenerDispatcher<?>> iterator = registeredListeners.iterator();
		BigInteger gcd = BigInteger.valueOf(iterator.next().getIdleTime());
		while (iterator.hasNext()) {
			gcd = BigInteger.valueOf(iterator.next().getIdleTime()).gcd(gcd);
		}
		return Math.max(gcd.longValue(), MIN_IDLE_TIME);
	}

	private void _unregister(IdleEventListenerDispatcher<?> listener) {
		synchronized (listenersLock) {
			registeredListeners.remove(listener);
			if (registeredListeners.isEmpty()) {
				stop();
			} else {
				idleTime = calculateIdleTime();
			}
		}
	}

	private void start() {
		stopped = false;
		idleTime = calculateIdleTime();
		thread = new Thread(this, "Idle Event Listeners Poller");
		thread.start();
	}

	private void stop() {
		// The flag ends the run loop, and the interrupt cuts short any wait in progress.
		stopped = true;
		idleTime = 0;
		thread.interrupt();
		thread = null;
	}

	@Override
	public void run() {
		while (!stopped) {
			synchronized (listenersLock) {
				for (IdleEventListenerDispatcher<?> listener : registeredListeners) {
					listener.checkAndDispatch();
				}
			}
			// Waits on the poller's own monitor, the same one _notifyEvent notifies, so a new
			// event wakes the loop before the interval ends.
			synchronized (this) {
				try {
					wait(idleTime);
				} catch (InterruptedException e) {
					// Nothing to do
				}
			}		}
	}

	private void _notifyEvent() {
		synchronized(this) {
			this.notify();
		}
		
	}
}
