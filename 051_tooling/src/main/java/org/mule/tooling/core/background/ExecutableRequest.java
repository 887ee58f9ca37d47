/*
 * A request that carries its own action; the action does the work for a request with a monitor and
 * may fail with a CoreException.
 */
package org.mule.tooling.core.background;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ExecutableRequest extends BackgroundRequest {

  public Action<? extends ExecutableRequest> getAction();

  @FunctionalInterface
  public interface Action<R extends ExecutableRequest> {

    void perform(IProgressMonitor monitor, R request) throws CoreException;

  }

}
