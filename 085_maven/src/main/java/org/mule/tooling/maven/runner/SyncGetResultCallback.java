/*
 * Lets a caller block until a build reports its exit code: finished stores the code, then releases
 * a zero-permit semaphore that getResult waits on, with or without a timeout.
 */
package org.mule.tooling.maven.runner;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class SyncGetResultCallback implements MavenRunnerCallback {

	/**
	 * Evaluates as (-1 * 1) << 30, which is -1073741824.
	 */
	public static final int STILL_NOT_FINISHED = -1 * 1<<30;
	
	private Semaphore semaphore;
	private int result;
	private boolean finished = false;
	
	
	public SyncGetResultCallback() {
		this.semaphore = new Semaphore(0);
	}
	
	
	@Override
	public void finished(int result) {
		this.finished = true;
		this.result = result;
		semaphore.release();
	}

	public int getResult() throws InterruptedException {
		semaphore.acquire();
		return result;
	}

	public int getResult(long timeoutMillis) throws InterruptedException {
		// The boolean from tryAcquire is ignored; the finished flag alone decides whether the
		// stored code is returned.
		semaphore.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS);
		return finished ? result : STILL_NOT_FINISHED;
	}
	
	
	
}
