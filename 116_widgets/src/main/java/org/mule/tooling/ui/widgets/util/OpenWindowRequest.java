/*
 * Value object describing one pop-up for the pop-up queue: the window to open, a callback, a
 * priority, and two millisecond timings read by the consumer thread. The constructor is private,
 * so instances come only from the nested builder. The builder supplies defaults of NORMAL
 * priority, a no-op callback and 1000 ms for both timings. The window has no default and stays
 * null unless it is set.
 */
package org.mule.tooling.ui.widgets.util;

import org.eclipse.jface.window.Window;
import org.mule.tooling.ui.widgets.listener.IOpenedWindowListener;

public class OpenWindowRequest {

    private Window window;
    private IOpenedWindowListener listener;
    private WindowPriority priority;
    /**
     * Milliseconds the consumer holds after this window's open call returns before it moves on to
     * the next request.
     */
    private long delayUntilShowNextPopUp;
    /**
     * Milliseconds the consumer waits, while this request stays at the queue head, before showing
     * it.
     */
    private long waitForNextPopUp;

    private OpenWindowRequest(Window window, IOpenedWindowListener listener, WindowPriority priority, long delayUntilShowNextPopUp, long waitForNextPopUp) {
        super();
        this.window = window;
        this.listener = listener;
        this.priority = priority;
        this.setDelayUntilShowNextPopUp(delayUntilShowNextPopUp);
        this.setWaitForNextPopUp(waitForNextPopUp);
    }

    public Window getWindow() {
        return window;
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    public IOpenedWindowListener getListener() {
        return listener;
    }

    public void setListener(IOpenedWindowListener listener) {
        this.listener = listener;
    }

    public WindowPriority getPriority() {
        return priority;
    }

    public void setPriority(WindowPriority priority) {
        this.priority = priority;
    }

    public long getDelayUntilShowNextPopUp() {
        return delayUntilShowNextPopUp;
    }


    public void setDelayUntilShowNextPopUp(long delayUntilShowNextPopUp) {
        this.delayUntilShowNextPopUp = delayUntilShowNextPopUp;
    }

    public long getWaitForNextPopUp() {
        return waitForNextPopUp;
    }

    public void setWaitForNextPopUp(long waitForNextPopUp) {
        this.waitForNextPopUp = waitForNextPopUp;
    }

    public static class OpenWindowRequestBuilder {

        private Window window;
        /**
         * A no-op default means the listener is non-null unless setCallback is given null.
         */
        private IOpenedWindowListener listener = new IOpenedWindowListener() {

            @Override
            public void execute() {

            }
        };
        private WindowPriority priority = WindowPriority.NORMAL;
        /**
         * With neither timing changed, a request waits about one second at the head, and the next
         * pop-up follows about one second after this window closes.
         */
        private long delayUntilShowNextPopUp = 1000;
        private long waitForNextPopUp = 1000;

        public OpenWindowRequestBuilder() {

        }

        public OpenWindowRequestBuilder setWindow(Window window) {
            this.window = window;
            return this;
        }

        public OpenWindowRequestBuilder setCallback(IOpenedWindowListener listener) {
            this.listener = listener;
            return this;
        }

        public OpenWindowRequestBuilder setPriority(WindowPriority priority) {
            this.priority = priority;
            return this;
        }

        /**
         * Copies the builder's current settings, so later setter calls on a reused builder do not
         * change requests already built.
         */
        public OpenWindowRequest build() {
            return new OpenWindowRequest(window, listener, priority, delayUntilShowNextPopUp, waitForNextPopUp);
        }

        public OpenWindowRequestBuilder setDelayUntilShowNextPopUp(long delayUntilShowNextPopUp) {
            this.delayUntilShowNextPopUp = delayUntilShowNextPopUp;
            return this;
        }

        public OpenWindowRequestBuilder setWaitForNextPopUp(long waitForNextPopUp) {
            this.waitForNextPopUp = waitForNextPopUp;
            return this;
        }

    }

}
