/*
 * Holds, as a single-instance enum, the yes/no checks that decide when Maven work runs for a Mule
 * project. Most rules combine the global Maven support preference with whether the project is
 * Maven based. Dependency changes also require the project's own Maven support flag, while
 * disabling checks only whether the project is Maven based. Repository population needs a
 * Maven-based project on an enterprise runtime whose repository is not yet populated, unless the
 * two-argument overload's override flag skips that last condition.
 */
package org.mule.tooling.maven.ui;

import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.utils.MavenUtils;

public enum MavenPluginExecutionRules {
	
	INSTANCE;
	
	public boolean shouldExecuteGenericMavenAction() {
		// Reads the preference on each call, so a change takes effect at the next check.
		return MavenUIPlugin.getDefault().getPreferences().isGlobalMavenSupportEnabled();
	}
	
	/** Maven goals (the studio goal, classpath updates) run on Maven based projects while Maven support is on. */
	public boolean shouldRunStudioGoalOn(IMuleProject muleProject) {
		return shouldExecuteGenericMavenAction() && MavenUtils.isMavenBased(muleProject);
	}

	public boolean shouldInitializeMavenSupport(IMuleProject muleProject) {
		// Uses the same condition as shouldRunStudioGoalOn.
		return shouldExecuteGenericMavenAction() && MavenUtils.isMavenBased(muleProject);
	}

	public boolean shouldDisableMavenSupport(IMuleProject muleProject) {
		// Ignores the global preference, so any Maven-based project returns true even while Maven
		// support is off.
		return MavenUtils.isMavenBased(muleProject);
	}

	/** The pom holds the project's dependencies when the project is Maven based and its Maven support is enabled. */
	public boolean dependencyManagerApplies(IMuleProject muleProject) {
		return shouldRunStudioGoalOn(muleProject) && MavenMuleProjectDecorator.decorate(muleProject).isMavenSupportEnabled();
	}

	public boolean shouldAddDependency(ExternalContributionMuleModule module, IMuleProject muleProject) {
		return dependencyManagerApplies(muleProject);
	}

	public boolean shouldAddDependency(MessageFlowNode messageFlowNode, IMuleProject muleProject) {
		return dependencyManagerApplies(muleProject);
	}

	public boolean shouldRemoveDependency(ExternalContributionMuleModule module, IMuleProject muleProject) {
		return dependencyManagerApplies(muleProject);
	}

	public boolean shouldPopulateRepoFor(IMuleProject muleProject) {
		// Short-circuiting means the server definition is queried only for Maven-based projects,
		// and a new populated-repository check runs only for enterprise runtimes.
		return MavenUtils.isMavenBased(muleProject) 
				&& muleProject.getServerDefinition().isEnterpriseRuntime()
				&& !new IsRepoPopulatedRule().isPopulatedFor(muleProject.getServerDefinition());
	}
	
	public boolean shouldPopulateRepoFor(IMuleProject muleProject, boolean overridePopulated) {
		return MavenUtils.isMavenBased(muleProject) 
				&& muleProject.getServerDefinition().isEnterpriseRuntime()
				&& (overridePopulated || !new IsRepoPopulatedRule().isPopulatedFor(muleProject.getServerDefinition()));
	}

}
