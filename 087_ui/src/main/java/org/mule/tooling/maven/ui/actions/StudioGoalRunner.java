/*
 * Runs the studio goal for a pom; INTERRUPTED is the result of a cancelled build.
 */
package org.mule.tooling.maven.ui.actions;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

public interface StudioGoalRunner {

	public static final int INTERRUPTED = -31;

	int run(File pom, IProgressMonitor monitor);

	void cancelBuild();

}
