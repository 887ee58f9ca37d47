/*
 * A lambda-friendly task that takes a progress monitor and may throw T or InterruptedException.
 */
package org.mule.tooling.utils;

import org.eclipse.core.runtime.IProgressMonitor;

@FunctionalInterface
public interface FailableWithProgress<T extends Exception> {

    public void run(IProgressMonitor monitor) throws T, InterruptedException;
}
