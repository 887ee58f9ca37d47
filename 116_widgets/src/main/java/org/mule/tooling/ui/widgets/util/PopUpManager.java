/*
 * Process-wide entry point for queuing pop-up windows. Requests go into one priority queue ordered
 * by WindowPriority. A consumer is started whenever a request is offered while the consumer is
 * idle. Setting the system property named by disablePopupsKey to true swaps in a consumer that
 * always reports itself as running, so start is never called on it.
 */
package org.mule.tooling.ui.widgets.util;

import java.util.Comparator;
import java.util.PriorityQueue;

public class PopUpManager {

    private static final String disablePopupsKey = "org.mule.tooling.ui.widgets.disable_popups";
    private final PriorityQueue<OpenWindowRequest> windowsRequest;
    private final IPopUpConsumer                   consumer;

    private PopUpManager() {
        windowsRequest = new PriorityQueue<OpenWindowRequest>(10, new Comparator<OpenWindowRequest>() {

            @Override
            public int compare(OpenWindowRequest o1, OpenWindowRequest o2) {
                // A lower ordinal sorts first, so TOP precedes NORMAL, which precedes LOW.
                if (o1.getPriority().ordinal() < o2.getPriority().ordinal()) {
                    return -1;
                } else {
                    return 1;
                }
            }

        });
        // Read once when the singleton is built, so changing the property later has no effect.
        boolean disablePopups = Boolean.parseBoolean(System.getProperty(disablePopupsKey, Boolean.FALSE.toString()));
        if (!disablePopups) {
            consumer = new PopUpConsumer();
            consumer.setWindowsRequests(windowsRequest);
        } else {
            consumer = new NoOpPopupConsumer();
        }

    }

    private static class Singleton {

        /**
         * Holder class: the instance is built on the first getInstance call, and class
         * initialization runs it once.
         */
        private static final PopUpManager instance = new PopUpManager();

    }

    public static PopUpManager getInstance() {
        return Singleton.instance;
    }

    public void openWindow(OpenWindowRequest request) {
        windowsRequest.offer(request);
        // Queue first, then start, so a newly started consumer finds the request at the head.
        startConsumerIfNeeded();
    }

    private void startConsumerIfNeeded() {
        if (!consumer.isRunning()) {
            consumer.start();
        }
    }

    private static final class NoOpPopupConsumer implements IPopUpConsumer {

        @Override
        public void stop() {
            // empty
        }

        @Override
        public void start() {
            // empty
        }

        @Override
        public void setWindowsRequests(PriorityQueue<OpenWindowRequest> windowsRequest) {
            // empty
        }

        @Override
        public boolean isRunning() {
            // Reporting running keeps startConsumerIfNeeded from calling start.
            return true;
        }

    }

}
