package org.mule.tooling.core.action;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.model.IMuleProject;

/**
 * An action contributed to a moment of a project's life (after its import, after its initialization).
 */
public interface ProjectLifecycleAction {

  void execute(IMuleProject muleProject, IProgressMonitor monitor);
}
