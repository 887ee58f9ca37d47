/*
 * Feeds Jersey client download progress into an Eclipse progress monitor: each started connection
 * gets a listener that checks for cancellation, begins a task sized Integer.MAX_VALUE when
 * receiving starts, and reports each received chunk as its share of that size.
 */
package org.mule.tooling.templatesrepo.urls;

import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.filter.ContainerListener;
import com.sun.jersey.api.client.filter.OnStartConnectionListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.templatesrepo.utils.ProgressMonitorUtils;

public class WorkProgressLoggerListenerFactory implements OnStartConnectionListener {

    private final IProgressMonitor monitor;

    public WorkProgressLoggerListenerFactory(IProgressMonitor monitor) {
        this.monitor = monitor;
    }

    public ContainerListener onStart(ClientRequest clientRequest) {
        return new WorkProgressLoggerListener();
    }

    private class WorkProgressLoggerListener extends ContainerListener {

        double totalBytes;

        public void onReceiveStart(long totalBytes) {
            validateCancel(monitor);

            this.totalBytes = totalBytes;
            monitor.beginTask("Download file", Integer.MAX_VALUE);
        }

        public void onReceived(long delta, long bytes) {
            validateCancel(monitor);

            // Scales the chunk to the task size, e.g. 1,000 of 4,000 bytes gives 536,870,911
            // units; a zero total makes the quotient infinite, which the cast turns into
            // Integer.MAX_VALUE.
            final int work = (int) ((delta * Integer.MAX_VALUE) / totalBytes);
            monitor.worked(work);
        }

    }

    protected void validateCancel(IProgressMonitor monitor) {
        ProgressMonitorUtils.getInstance().validateCancel(monitor);
    }

}
