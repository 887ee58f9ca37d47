/*
 * Single shared helper that turns a cancelled Eclipse progress monitor into an
 * OperationCanceledException, so the calling work stops by unwinding from the check.
 */
package org.mule.tooling.templatesrepo.utils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class ProgressMonitorUtils {

    private static final ProgressMonitorUtils INSTANCE = new ProgressMonitorUtils();

    public static ProgressMonitorUtils getInstance() {
        return INSTANCE;
    }

    public void validateCancel(IProgressMonitor monitor) {
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
    }

}
