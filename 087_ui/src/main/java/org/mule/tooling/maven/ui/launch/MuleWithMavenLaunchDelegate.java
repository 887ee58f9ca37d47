/*
 * Runs Mule projects through a Maven-based launch. Before launching, it makes sure Maven is
 * configured, asking the user if global support is off. It then runs the base checks and checks
 * every project in the launch: it stops on the first POM with errors and asks for confirmation
 * when some projects are not Maven based. Packaging goes through a MavenDeploymentStrategy that
 * sees the launch configuration. Dialogs are shown on the SWT display thread, and blocking prompts
 * pass their answer back through an ObjectHolder.
 */
package org.mule.tooling.maven.ui.launch;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.deployer.DefaultPackagingRequest;
import org.mule.tooling.core.deployer.DeploymentStrategy;
import org.mule.tooling.core.deployer.PackagingRequest;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.maven.ui.wizards.ConfigureMavenHomeDialog;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.runtime.launch.LaunchConfigurationPackagingRequest;
import org.mule.tooling.runtime.launch.MuleProjectLaunchHolder;
import org.mule.tooling.runtime.launch.MuleRuntimeLaunchDelegate;
import org.mule.tooling.utils.ObjectHolder;

/**
 * Extends {@link MuleRuntimeLaunchDelegate} to enrich the launch
 * by packaging through Maven commands
 */
public class MuleWithMavenLaunchDelegate extends MuleRuntimeLaunchDelegate {
	
	public static final String MAVEN_COMMAND_LINE_ARGUMENTS = "maven.command.line";

	@Override
	public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor) throws CoreException {
		// When Maven support is off, the user must finish the Maven home dialog with OK, or the
		// launch is refused before any other check.
		if (!MavenUIPlugin.getDefault().getPreferences().isGlobalMavenSupportEnabled()) {
			boolean configuredMaven = promptToConfigureMaven();
			if (!configuredMaven) {
				return false;
			}
		}
		boolean superCheck = super.preLaunchCheck(configuration, mode, monitor);
		// Because of short-circuit evaluation, the project checks and their dialogs run only if
		// the base check passed.
		if (superCheck && hasValidProjects(configuration)) {
			return true;
		}
		return false;
	}
	
	private boolean promptToConfigureMaven() {
		// Starts as false, so an early exit from the dialog reads as "not configured"; syncExec
		// blocks until run() ends, so get() sees the answer.
		final ObjectHolder<Boolean> resultHolder = new ObjectHolder<Boolean>(false);
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				// getCurrent is usable here because syncExec runs this on the display thread.
				Shell parentShell = Display.getCurrent().getActiveShell();
				int result = ConfigureMavenHomeDialog.open(parentShell);
				resultHolder.set(result == Window.OK);
				
			}});
		Boolean configuredMaven = resultHolder.get();
		return configuredMaven;
	}

	@Override
	protected DeploymentStrategy getDeploymentStrategy(final ILaunchConfiguration configuration, PackagingRequest request, boolean deployInAgent, boolean firstLaunch) {
		// The strategy builds the base command line from preferences plus the request's Maven arguments and
		// snapshot flag, and copies the result to the request's output folder: the launch configuration supplies
		// both (its attributes and its runtime's apps/domains folder).
		return new MavenDeploymentStrategy() {
			@Override
			public boolean deployToEmbeddedInstance(PackagingRequest projectRequest) throws CoreException {
				// Each per-project request is wrapped before packaging, so the attributes of this
				// launch configuration reach the strategy.
				return super.deployToEmbeddedInstance(new LaunchConfigurationPackagingRequest(projectRequest, configuration));
			}
		};
	}

	@Override
	protected Collection<PackagingRequest> getEffectiveProjectsToLaunch(MuleProjectLaunchHolder muleProjectsHolder) {
		return getRequests(muleProjectsHolder.getAllLaunchProjects());
	}

	private Collection<PackagingRequest> getRequests(List<IMuleProject> allLaunchProjects) {
		// A HashSet holds the requests, so packaging order does not follow project order.
		Collection<PackagingRequest> requests = new HashSet<PackagingRequest>();
		for (IMuleProject muleProject : allLaunchProjects) {
			requests.add(DefaultPackagingRequest.create(muleProject, false));
		}
		return requests;
	}
	
	protected boolean hasValidProjects(ILaunchConfiguration configuration) {
		boolean allValidProjects = true;
		// Projects come from the holder kept by the base class; the configuration only supplies
		// its name for the prompt.
		List<IMuleProject> allLaunchProjects = getMuleProjectsHolder().getAllLaunchProjects();
		List<IMuleProject> nonMavenProjects = new ArrayList<IMuleProject>();
		for (IMuleProject muleProject : allLaunchProjects) {
			if (!MavenUtils.isMavenBased(muleProject)) {
				nonMavenProjects.add(muleProject);
			}
			else {
				MavenMuleProjectDecorator decorator = MavenMuleProjectDecorator.decorate(muleProject);
				// The first badly formed POM ends the loop, so at most one error dialog appears
				// and projects after it go unchecked.
				if (!decorator.isPomWellFormed()) {
					showMessageErrorsInPom(muleProject);
					allValidProjects = false;
					break;
				}
			}
		}
		if (allValidProjects) {
			// Example: projects A (Maven) and B (not Maven) with valid POMs give a prompt naming
			// B, and the user's answer becomes the result.
			allValidProjects = nonMavenProjects.isEmpty() || promptProceedWithNonMavenProject(configuration, nonMavenProjects);
		}
		return allValidProjects;
	}
	
	private void showMessageErrorsInPom(final IMuleProject muleProject) {
		// asyncExec does not wait for the dialog, so preLaunchCheck returns false while the error
		// is still on screen.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openError(null, "Cannot launch project",
											"The POM file associated to the project " + muleProject.getName() + " has errors. Cannot initiate a Maven launch.");
			}
		});
	}

	private boolean promptProceedWithNonMavenProject(ILaunchConfiguration configuration, List<IMuleProject> muleProjects) {
		Collection<String> projectNames = CollectionUtils.collect(muleProjects, getName());
		boolean multipleProjects = projectNames.size() > 1;
		final ObjectHolder<Boolean> resultHolder = new ObjectHolder<Boolean>();
		// With one project "a" the text reads "project a which is not Maven based. It will be
		// packaged normally as a non-Maven project"; with "a" and "b" it reads "projects a, b
		// which are … These will be packaged normally as non-Maven projects".
		final String message = MessageFormat.format("The launch configuration {0} includes project{1} {2} which {3} not Maven based. " +
														"{4} will be packaged normally as {5}non-Maven project{1}.\nDo you want to proceed?",
													configuration.getName(), multipleProjects ? "s" : "",
													StringUtils.join(projectNames, ", "), multipleProjects ? "are" : "is",
													multipleProjects ? "These" : "It", multipleProjects ? "" : "a ");
		return syncOpenConfirm(resultHolder, message);
	}

	private boolean syncOpenConfirm(final ObjectHolder<Boolean> resultHolder, final String message) {
		// Blocks the launch thread until the user answers, so the holder is set before it is read.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				boolean proceed = MessageDialog.openConfirm(null, "Run as Mule with Maven", message);
				resultHolder.set(proceed);
			}
		});
		return resultHolder.get();
	}

	private Transformer getName() {
		return new Transformer() {
			@Override
			public Object transform(Object input) {
				// Used with CollectionUtils.collect to turn the project list into display names.
				return ((IMuleProject) input).getName();
			}
		};
	}

}
