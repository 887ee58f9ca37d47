/*
 * Contracts for processing one batch's requests against a progress monitor, and for an operation
 * that wraps the running of such work with a monitor.
 */
package org.mule.tooling.core.background;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;

@FunctionalInterface
public interface BatchProcessor<R extends BackgroundRequest> {

  void processBatch(IProgressMonitor monitor, List<R> requests);

  public interface BackgroundOperation {

    void run(Consumer<IProgressMonitor> operation, IProgressMonitor monitor);

  }

}
