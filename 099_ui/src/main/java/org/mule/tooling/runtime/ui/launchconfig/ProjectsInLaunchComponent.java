/*
 * Lets the user tick which workspace Mule projects a launch configuration runs, and stores their
 * names as a list under the "mule-project-names" attribute. createControl must run first, because
 * it fetches the projects and builds the chooser that initializeFrom, performApply and
 * checkStateChanged all use. initializeFrom turns the stored names back into Mule projects and
 * checks them in the chooser. performApply writes the checked names back and copies the first one
 * into the Java project-name attribute. Each tick change is passed on to the listener given
 * through setPropertyChangeListener.
 */
package org.mule.tooling.runtime.ui.launchconfig;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.runtime.ui.Activator;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.common.MuleProjectChooserComponent;
import org.mule.tooling.ui.launchConfiguration.extensible.LaunchConfigPartExtension;

public class ProjectsInLaunchComponent implements LaunchConfigPartExtension, ICheckStateListener {

	private MuleProjectChooserComponent projectChooser;
	private IMuleProject[] muleProjects;
	private IPropertyChangeListener propertyChangeListener;

	@Override
	public Control createControl(Composite parent) {
		// The project list is fetched once, when the control is built, and handed to the chooser.
		muleProjects = getMuleProjects();
		projectChooser = new MuleProjectChooserComponent("Mule projects to launch", muleProjects);
		projectChooser.createControl(parent);
		// Registering this object makes checkStateChanged run on every tick or untick.
		projectChooser.addCheckStateListener(this);
		// Returns the parent, not a new control; the chooser has already put its widgets inside
		// it.
		return parent;
	}

	/**
	 * If listing fails, the error is logged and an empty array is returned, so the chooser shows
	 * no projects and the tab still opens.
	 */
	private IMuleProject[] getMuleProjects() {
		try {
			return MuleRuntime.getMuleProjects();
		} catch (CoreException e) {
			Activator.getDefault().logError("Could not list the workspace's Mule projects", e);
			return new IMuleProject[0];
		}
	}

	@Override
	public void runPreLaunchConfigActions(ILaunchConfiguration configuration) {

	}

	@Override
	public void runPostLaunchConfigActions(ILaunchConfiguration configuration) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		List<String> projectNamesList;
		try {
			// A configuration without this attribute gives an empty list, so nothing is checked.
			projectNamesList = configuration.getAttribute("mule-project-names", Collections.emptyList());
		} catch (CoreException e) {
			MuleCorePlugin.logError("There was a problem loading the selected projects for the run configuration", e);
			projectNamesList = Collections.emptyList();
		}
		final List<IMuleProject> initialSelection = getProjects(projectNamesList);

		// projectChooser is only set by createControl, so that method must run before this one.
		projectChooser.setCheckedProjects(initialSelection);
	}

	/**
	 * Names whose project lacks the Mule nature are dropped from the result. Names whose nature
	 * check throws are logged and dropped too, so those entries are simply not checked.
	 */
	private List<IMuleProject> getProjects(List<String> projectNamesList) {
		List<IMuleProject> initialSelection = new LinkedList<>();
		for (String name : projectNamesList) {
			final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			try {
				if (CoreUtils.hasMuleNature(project))
					initialSelection.add(MuleRuntime.create(project));
			} catch (CoreException e) {
				MuleCorePlugin.logError("There was a problem evaluating if the project " + project.getName() + " is a Mule project", e);
			}
		}
		return initialSelection;
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		List<String> selectedProjectNames = new LinkedList<>();
		final List<IMuleProject> selection = projectChooser.getCheckedProjects();
		for (IMuleProject iMuleProject : selection) {
			selectedProjectNames.add(iMuleProject.getName());
		}
		configuration.setAttribute("mule-project-names", selectedProjectNames);
		// Only the first checked name becomes the Java project name. For example, checked [a, b]
		// stores the list [a, b] and the project name a. With nothing checked, the earlier
		// project-name value is left as it was.
		selectedProjectNames.stream().findFirst().ifPresent(p -> configuration.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, p));
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// Defaults only clear the project list; the Java project-name attribute is not touched.
		configuration.setAttribute("mule-project-names", Collections.emptyList());
	}

	@Override
	public void setPropertyChangeListener(IPropertyChangeListener propertyChangeListener) {
		this.propertyChangeListener = propertyChangeListener;
	}

	@Override
	public void checkStateChanged(CheckStateChangedEvent event) {
		// Old and new values are null because the event only signals that the selection changed.
		// This assumes setPropertyChangeListener was called before the user ticks anything.
		propertyChangeListener.propertyChange(new PropertyChangeEvent(this, "mule-project-names", null, null));
	}
}
