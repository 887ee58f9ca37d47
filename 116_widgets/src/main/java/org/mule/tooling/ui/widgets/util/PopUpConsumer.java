/*
 * Background worker that shows queued windows one at a time on the SWT display thread. Each pass
 * looks at the queue head, waits up to that request's wait time, and shows and removes it only if
 * it is still the head. A higher-priority arrival in the meantime restarts the wait with the new
 * head. After each pass the worker stops itself once the queue is empty, and the manager's next
 * offer calls start, which creates a fresh thread.
 */
package org.mule.tooling.ui.widgets.util;

import java.util.PriorityQueue;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class PopUpConsumer implements Runnable, IPopUpConsumer {

    private PriorityQueue<OpenWindowRequest> windowsRequest;
    /**
     * Starts true, so isRunning reports false until start is called.
     */
    private boolean                          stopped = true;
    private Thread                           thread;

    @Override
    public void run() {
        while (!stopped) {
            OpenWindowRequest request = windowsRequest.peek();
            TimeWatch watch = new TimeWatch();
            // busy-wait until the wait time elapses or another request takes the head of the queue
            while (watch.time() <= request.getWaitForNextPopUp() && request == windowsRequest.peek());

            // Shows only when the head is unchanged; a request that overtook it is handled on the
            // next pass.
            if (request == windowsRequest.peek()) {
                showWindow(request);
                windowsRequest.remove(request);
            }

            request = windowsRequest.peek();
            if (request == null) {
                stop();
            }
        }
    }

    // show the window in the display executor
    private void showWindow(OpenWindowRequest request) {
        // Falls back to the default display when the calling thread has none, which is the worker
        // thread's case.
        Display display = Display.getCurrent() == null ? Display.getDefault() : Display.getCurrent();
        // syncExec keeps this worker waiting until the window has closed and the hold has ended,
        // so one request's window and hold finish before the next is shown.
        display.syncExec(new Runnable() {
            @Override
            public void run() {
                Window window = request.getWindow();
                // we want to wait here for the window to be openned modal
                window.setBlockOnOpen(true);
                window.open();
                // With block-on-open, this hold starts after the window closes and spaces out the
                // next pop-up by the request's delay.
                hold(request.getDelayUntilShowNextPopUp());

            }
        });
    }

    // send the thread to wait for a few milliseconds
    private void hold(long delay) {
        try {
            synchronized (this) {
                // Timed wait on this object's monitor; an interrupt ends it early and is ignored.
                wait(delay);
            }
        } catch (InterruptedException e) {
            // do nothing
        }
    }

    @Override
    public void setWindowsRequests(PriorityQueue<OpenWindowRequest> windowsRequest) {
        this.windowsRequest = windowsRequest;
    }

    @Override
    public void start() {
        thread = new Thread(this, this.getClass().getCanonicalName());
        // Cleared before the thread starts so the loop condition holds on its first check.
        stopped = false;
        thread.start();
    }

    @Override
    public void stop() {
        this.stopped = true;
        thread.interrupt();
        thread = null;
    }

    @Override
    public boolean isRunning() {
        return !stopped;
    }

    /**
     * Millisecond wall-clock stopwatch that starts on construction.
     */
    private class TimeWatch {
        long starts;

        private TimeWatch() {
            reset();
        }

        public TimeWatch reset() {
            starts = System.currentTimeMillis();
            return this;
        }

        public long time() {
            long ends = System.currentTimeMillis();
            return ends - starts;
        }
    }

}
