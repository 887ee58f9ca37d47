package org.mule.tooling.utils.concurrent;

/**
 * Executes a given action in the current Runnable, but assigning a name to the current thread, optionally restoring
 * the previous name after the run.
 */
public abstract class CurrentThreadNamingRunnable implements Runnable {

	private final String name;
	private final boolean restorePrevious;
	private String previousName;

	public CurrentThreadNamingRunnable(String name, boolean restorePrevious) {
		this.name = name;
		this.restorePrevious = restorePrevious;
	}

	@Override
	public void run() {
		// The old name is read on every run, so a reused instance restores the name the thread had
		// when that run started.
		this.previousName = Thread.currentThread().getName();
		Thread.currentThread().setName(name);
		try {
			doRun();
		} finally {
			if (restorePrevious) Thread.currentThread().setName(previousName);
		}
	}

	protected abstract void doRun();
}
