/*
 * Flips Maven support for the project selected in the Package Explorer, running synchronously and
 * without asking the user first.
 */
package org.mule.tooling.maven.ui.command;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.ui.actions.DisableMavenSupport;
import org.mule.tooling.maven.ui.actions.EnableMavenSupport;
import org.mule.tooling.maven.ui.actions.UpdateProjectClasspath;
import org.mule.tooling.ui.utils.UiUtils;

public class ToogleSupportEnablement extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IMuleProject muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();
		MavenMuleProjectDecorator projectDecorator = MavenMuleProjectDecorator.decorate(muleProject);
		// The decorator reports the current state. Enabling is followed by a classpath update,
		// while disabling runs only the disable action.
		if(!projectDecorator.isMavenSupportEnabled()){
			EnableMavenSupport.get().execute(muleProject, new NullProgressMonitor());
			UpdateProjectClasspath.get().execute(muleProject, new NullProgressMonitor());
		}
		else{
			// The disable action is created with new, while the enable and classpath actions are
			// fetched with get().
			new DisableMavenSupport().execute(muleProject, new NullProgressMonitor());
		}
		return null;
	}
}
