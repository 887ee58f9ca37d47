/*
 * Pairs a ProjectLifecycleAction with an integer level; the accessors do no validation, so level
 * stays 0 and the action null until set.
 */
package org.mule.tooling.core.packageManager;

import org.mule.tooling.core.action.ProjectLifecycleAction;

public class PostImportActionContribution {

	private ProjectLifecycleAction projectLifecycleAction;
	private int level;

	public ProjectLifecycleAction getProjectLifecycleAction() {
		return projectLifecycleAction;
	}

	public void setProjectLifecycleAction(ProjectLifecycleAction projectLifecycleAction) {
		this.projectLifecycleAction = projectLifecycleAction;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

}
