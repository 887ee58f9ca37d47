/*
 * Runs the studio goal on a Mule project in the calling thread, then refreshes that project in the
 * workspace. This only happens when the plugin's execution rules allow it. The monitor's 100 units
 * are split evenly between the goal run and the refresh, and the finally block closes the monitor
 * whether the run returns or throws.
 */
package org.mule.tooling.maven.ui.actions;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.ui.MavenUIPlugin;

public class RunStudioGoal extends MavenProjectLifecycleAction {

	public static RunStudioGoal get(){
		return new RunStudioGoal();
	}

	@Override
	public boolean doExecute(IMuleProject muleProject, IProgressMonitor monitor) {
		// When the rules decline the project, nothing runs and the method still returns true, so a
		// skipped project does not count as a failed action.
		if (MavenUIPlugin.getDefault().getExecutionRules().shouldRunStudioGoalOn(muleProject)){
			try {
				monitor.beginTask("", 100);
				MavenMuleProjectDecorator mavenProject = MavenMuleProjectDecorator.decorate(muleProject);
				try {
					boolean downloadSources = MavenUIPlugin.getDefault().getPreferences().isDownloadSources();
					int result = new ProblemMarkerAware(new BaseStudioGoalRunner(muleProject,downloadSources)).run(mavenProject,new SubProgressMonitor(monitor, 50));
					CoreUtils.refreshProject(muleProject.getJavaProject().getProject().getName(), new SubProgressMonitor(monitor, 50));
					// The refresh runs even when the goal fails; success requires a goal result of
					// exactly 0.
					return  (result== 0);
				} catch (CoreException e) {
					MavenUIPlugin.getDefault().logError("There was a problem refreshing project " + muleProject.getName(), e);
					return false;
				}
			} finally {
				monitor.done();
			}
		}
		return true;
	}


}
