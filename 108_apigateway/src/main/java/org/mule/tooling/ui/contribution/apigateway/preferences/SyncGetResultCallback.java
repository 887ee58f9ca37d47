/*
 * Lets one thread wait for an int result that another thread hands over via finished. The
 * semaphore starts with zero permits, so getResult blocks until finished releases one; the timed
 * overload returns STILL_NOT_FINISHED if no result has arrived by the deadline.
 */
package org.mule.tooling.ui.contribution.apigateway.preferences;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class SyncGetResultCallback
{
    public static final int STILL_NOT_FINISHED = 0xC0000000;
    private Semaphore semaphore;
    private int result;
    private boolean finished = false;

    public SyncGetResultCallback ()
    {
        semaphore = new Semaphore (0);
    }

    public void finished (int result)
    {
        this.finished = true;
        this.result = result;
        semaphore.release ();
    }


    public int getResult () throws InterruptedException
    {
        semaphore.acquire ();
        return result;
    }

    public int getResult (long timeout) throws InterruptedException
    {
        // The return value of tryAcquire is ignored, so the finished flag alone decides whether
        // the stored result or the sentinel is returned.
        semaphore.tryAcquire (timeout, TimeUnit.MILLISECONDS);
        return finished ? result : STILL_NOT_FINISHED;
    }
}
