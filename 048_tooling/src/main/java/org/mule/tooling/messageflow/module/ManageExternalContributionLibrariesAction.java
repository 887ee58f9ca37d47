/*
 * Context action on a flow node that either adds or removes the node's external contribution
 * libraries. The constructor picks the direction once, by whether the project already declares an
 * extension with the module's name, sets the label, and builds the matching workbench job. Run
 * only schedules that job. Adding executes AddDependenciesCommand on the editor's command stack.
 * Removing uses the module mapped to the extension's qualifier, or the declared extension itself
 * when no module is mapped.
 */
package org.mule.tooling.messageflow.module;

import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.progress.WorkbenchJob;
import org.mule.tooling.core.impl.model.BaseMuleProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.ModuleContributionManager;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.Activator;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.ui.MuleImages;

public class ManageExternalContributionLibrariesAction extends MessageFlowNodeAction {

	/**
	 * Built in the constructor; run schedules this same job each time.
	 */
	private WorkbenchJob changeClasspathJob;

	public ManageExternalContributionLibrariesAction(IMuleProject project,
			MessageFlowNode node, IWorkbenchPart part) {
		super(project, node, part);
		initialize();
	}

	private void initialize()
	{
		// Uses the overload without a manager argument, unlike AddDependenciesCommand.
		List<ExternalContributionMuleModule> candidateExtensions = CoreUtils.getExternalContributionsFrom(getNode());
		if (!candidateExtensions.isEmpty())
		{
			String extModuleName = candidateExtensions.get(0).getName();
			List<MuleExtension> projectExtensions = muleProject.getDeclaredExtensions();
			MuleExtension alreadyAddedExtension = CoreUtils.findExtensionByMatchingName(projectExtensions, extModuleName);
			if (alreadyAddedExtension == null)
			{
				setText("Add " + extModuleName + " libraries to the project");
				changeClasspathJob = getAddExternalModuleJob();
			}
			else
			{
				setText("Remove " + extModuleName + " libraries from the project");
				
				// The extension's qualifier is the key into the map of contributions by bundle
				// symbolic name.
				final ExternalContributionMuleModule moduleToBeRemoved = (ExternalContributionMuleModule) ModuleContributionManager.instance().getExternalContributionsMappedByBundleSymbolicName().get(alreadyAddedExtension.getQualifier());
				if (moduleToBeRemoved != null)
				{
					changeClasspathJob = getRemoveExternalModuleJob(moduleToBeRemoved);
				}
				else
				{
					// No installed module matches, so the extension is removed directly.
					changeClasspathJob = getRemoveExtensionJob(alreadyAddedExtension);
				}
			}
			setImageDescriptor(MuleImages.DESC_DEFAULT_IMAGE);
		}
		else
		{
			// The action can only be built for nodes that have at least one external contribution.
			throw new RuntimeException("No extensions installed for this node: " + getNode());
		}
	}
	
	private WorkbenchJob getAddExternalModuleJob()
	{
		return new WorkbenchJob("Adding libraries...") {

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				monitor.beginTask("Adding libraries...", 100);
				AddDependenciesCommand addDependenciesCommand = new AddDependenciesCommand(muleProject, getNode());
				// The cast requires the action's part to be a MessageFlowEditor; the command goes
				// through its command stack so it is recorded there.
				MessageFlowEditor messageFlowEditor = (MessageFlowEditor) getWorkbenchPart();
				messageFlowEditor.getEditDomain().getCommandStack().execute(addDependenciesCommand);
				monitor.done();
				return Status.OK_STATUS;
			}
		};
	}
	
	private WorkbenchJob getRemoveExternalModuleJob(final ExternalContributionMuleModule moduleToBeRemoved)
	{
		return new WorkbenchJob("Removing libraries...") {

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				monitor.beginTask("Removing libraries...", 100);
				try {
					muleProject.removeMuleExtension(moduleToBeRemoved);
				} catch (CoreException e) {
					// The error is logged, but the job still reports OK.
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR,"org.mule.tooling.messageflow",e.getMessage(),e));
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};
	}
	
	private WorkbenchJob getRemoveExtensionJob(final MuleExtension extension)
	{
		return new WorkbenchJob("Removing libraries...") {

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				monitor.beginTask("Removing libraries...", 100);
				// Only a BaseMuleProject offers removal by extension; for other project types the
				// job finishes without changes.
				if (muleProject instanceof BaseMuleProject)
				{
					BaseMuleProject baseMuleProject = (BaseMuleProject) muleProject;
					try {
						baseMuleProject.removeMuleExtension(extension);
					} catch (CoreException e) {
						Activator.getDefault().getLog().log(new Status(IStatus.ERROR,"org.mule.tooling.messageflow",e.getMessage(),e));
					}
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};
	}

	@Override
	protected boolean calculateEnabled() {
		// Always enabled, since the constructor already chose a valid job.
		return true;
	}

	@Override
	public void run() {
		changeClasspathJob.setUser(true);
		changeClasspathJob.setPriority(Job.SHORT);
		// Holding the workspace root rule keeps this job from running alongside other jobs that
		// change the workspace.
		changeClasspathJob.setRule(ResourcesPlugin.getWorkspace().getRoot());
		changeClasspathJob.schedule();
	}
}
