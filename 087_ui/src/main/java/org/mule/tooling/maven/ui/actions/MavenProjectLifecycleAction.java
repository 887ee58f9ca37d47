package org.mule.tooling.maven.ui.actions;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.action.ProjectLifecycleAction;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.ui.MavenUIPlugin;

/**
 * One step of a project's Maven life (mavenize, enable support, update the classpath, install, publish...), run alone
 * or in a {@link ProjectLifecycleActionPipeline}.
 */
public abstract class MavenProjectLifecycleAction implements ProjectLifecycleAction {

  @Override
  public void execute(IMuleProject muleProject, IProgressMonitor monitor) {
    checkedExecute(muleProject, monitor);
  }

  /**
   * Runs the step; an error it throws is logged and counts as a failure.
   *
   * @return whether the step succeeded
   */
  public boolean checkedExecute(IMuleProject muleProject, IProgressMonitor monitor) {
    try {
      return doExecute(muleProject, monitor);
    } catch (RuntimeException e) {
      MavenUIPlugin.getDefault().logError("Error running " + getClass().getSimpleName() + " on project " + muleProject.getName(), e);
      return false;
    }
  }

  protected abstract boolean doExecute(IMuleProject muleProject, IProgressMonitor monitor);
}
