/*
 * Lifecycle contract for a worker that drains a shared priority queue of window-open requests.
 */
package org.mule.tooling.ui.widgets.util;

import java.util.PriorityQueue;

public interface IPopUpConsumer {

    void stop();

    void start();

    void setWindowsRequests(PriorityQueue<OpenWindowRequest> windowsRequest);

    boolean isRunning();

}
