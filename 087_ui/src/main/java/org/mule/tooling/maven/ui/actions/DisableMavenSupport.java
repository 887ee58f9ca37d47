/*
 * Lifecycle action that turns Maven support off for a Mule project only when the shared execution
 * rules allow it. Otherwise it reports false without touching the project.
 */
package org.mule.tooling.maven.ui.actions;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.ui.MavenPluginExecutionRules;

public class DisableMavenSupport extends MavenProjectLifecycleAction {

	@Override
	protected boolean doExecute(IMuleProject muleProject, IProgressMonitor monitor) {
		if (MavenPluginExecutionRules.INSTANCE.shouldDisableMavenSupport(muleProject)) {
			MavenMuleProjectDecorator projectDecorator = MavenMuleProjectDecorator.decorate(muleProject);
			// The result is whatever the decorator reports for the switch.
			return projectDecorator.setMavenSupportEnabled(false);
		} else {
			return false;
		}
	}
}
