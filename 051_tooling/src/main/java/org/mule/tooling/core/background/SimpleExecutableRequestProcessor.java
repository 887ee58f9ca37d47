package org.mule.tooling.core.background;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.mule.tooling.core.MuleCorePlugin;

/**
 * Performs each request's own action in order. A failing action is logged and the next request still runs; a
 * cancelled monitor stops the batch.
 */
public class SimpleExecutableRequestProcessor implements BatchProcessor<ExecutableRequest> {

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void processBatch(IProgressMonitor monitor, List<ExecutableRequest> requests) {
    SubMonitor subMonitor = SubMonitor.convert(monitor, requests.size());
    for (ExecutableRequest request : requests) {
      if (subMonitor.isCanceled()) {
        return;
      }
      subMonitor.subTask(request.getDescription());
      try {
        ((ExecutableRequest.Action) request.getAction()).perform(subMonitor.split(1), request);
      } catch (CoreException e) {
        MuleCorePlugin.logError("Failed: " + request.getDescription(), e);
      }
    }
  }

}
