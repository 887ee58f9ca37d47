/*
 * Debounces work onto the SWT UI thread. Each schedule call records its request as the latest one
 * and arms a display timer. When a timer fires, it runs its request only if no newer request has
 * replaced it, then clears the slot so hasSchedules reports false.
 */
package org.mule.tooling.ui.utils;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Display;

/**
 * Executes a runnable after a defined delay in the UI thread (if no new request has been scheduled
 * between).
 * 
 */
public class DelayedRunnableScheduler {

  private final int defaultDelayInMillis;

  private static class Request {

    private Runnable toRun;

    public Request(Runnable toRun) {
      this.toRun = toRun;
    }
  }

  private AtomicReference<Request> lastRequest = new AtomicReference<>();

  public DelayedRunnableScheduler(int delayInMillis) {
    this.defaultDelayInMillis = delayInMillis;
  }

  public DelayedRunnableScheduler() {
    this(500);
  }

  public void schedule(Runnable toSchedule) {
    schedule(toSchedule, defaultDelayInMillis);
  }

  public void schedule(Runnable toSchedule, int delayInMillis) {
    Request newRequest = new Request(toSchedule);
    this.lastRequest.set(newRequest);

    // Off the UI thread getCurrent returns null and no timer is armed, but the request stays
    // recorded, so hasSchedules keeps returning true.
    Display display = Display.getCurrent();
    if (display != null) {
      Runnable dispatcher = () -> {
        if (this.lastRequest.get() == newRequest) {
          newRequest.toRun.run();
          this.lastRequest.set(null);
        }
      };
      display.timerExec(delayInMillis, dispatcher);
    }
  }

  public boolean hasSchedules() {
    if (this.lastRequest.get() != null) {
      return true;
    } else {
      return false;
    }
  }
}
