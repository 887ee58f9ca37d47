package org.mule.tooling.maven.ui;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.utils.MavenUtils;

/**
 * Single-instance set of rules deciding when Maven actions and repository population run.
 */
public enum MavenPluginExecutionRules {
	
	INSTANCE;
	
	public boolean shouldExecuteGenericMavenAction() {
		return MavenUIPlugin.getDefault().getPreferences().isGlobalMavenSupportEnabled();
	}
	
	public boolean shouldPopulateRepoFor(IMuleProject muleProject) {
		return MavenUtils.isMavenBased(muleProject) 
				&& muleProject.getServerDefinition().isEnterpriseRuntime()
				&& !new IsRepoPopulatedRule().isPopulatedFor(muleProject.getServerDefinition());
	}
	
	/**
	 * overridePopulated skips the populated-repository check, but a Maven-based project on an
	 * enterprise runtime is still required.
	 */
	public boolean shouldPopulateRepoFor(IMuleProject muleProject, boolean overridePopulated) {
		return MavenUtils.isMavenBased(muleProject) 
				&& muleProject.getServerDefinition().isEnterpriseRuntime()
				&& (overridePopulated || !new IsRepoPopulatedRule().isPopulatedFor(muleProject.getServerDefinition()));
	}

}
