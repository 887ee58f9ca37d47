/*
 * Builds domain projects. A full build, or a missing or unusable delta, goes straight to validate;
 * an incremental build walks the delta and calls validate only when a domain config file or
 * mule-project.xml outside the Java output folder has changed. validate applies a
 * ValidateExistingFile rule for the domain config path under the domain folder. It then schedules
 * a workspace job that clean-builds every child application project of the domain.
 */
package org.mule.tooling.core.builder;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.io.IMuleResources;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.CoreUtils;

/**
 * Mule domain builder.
 */
public class MuleDomainBuilder extends IncrementalProjectBuilder
{
	public static final String BUILDER_ID = "org.mule.tooling.core.muleDomainBuilder";

	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException
	{
		if (kind == FULL_BUILD)
		{
			validate(monitor);
		}
		else
		{
			IResourceDelta delta = getDelta(getProject());
			final IResource resource = delta == null ? null : delta.getResource();
			// With no delta, no root resource, or a root that no longer exists, there is nothing
			// to walk, so this takes the same path as a full build.
			if (delta == null || resource == null || !resource.exists())
			{
				validate(monitor);
			}
			else
			{
				incrementalBuild(delta, monitor);
			}
		}
		// Returning null asks the platform for no deltas of other projects on the next build.
		return null;
	}

	protected void clean(IProgressMonitor monitor) throws CoreException
	{
		IMuleProject muleProject = MuleRuntime.create(getProject());
		// Markers are removed only for projects that MuleRuntime recognizes, and the monitor is
		// marked done only in that case.
		if (muleProject != null)
		{
			getProject().deleteMarkers(MuleMarkers.MULE_MARKER, true, IResource.DEPTH_INFINITE);
			monitor.done();
		}
	}

	private void incrementalBuild(IResourceDelta delta, final IProgressMonitor monitor) throws CoreException
	{
		IResource resource = delta.getResource();
		IProject project = resource.getProject();
		final IJavaProject javaProject = JavaCore.create(project);
		delta.accept(new IResourceDeltaVisitor()
		{
			@Override
			public boolean visit(IResourceDelta delta) throws CoreException
			{
				IResource resource = delta.getResource();

				// The output location is looked up again for each visited delta node, so generated
				// copies of the watched files are ignored.
				boolean isInOutputLocation = javaProject.getOutputLocation().isPrefixOf(resource.getFullPath());
				boolean isDomainsFile = resource.getName().equals(IMuleResources.MULE_DOMAIN_CONFIG_FILE_NAME);
				boolean isProjectFile = resource.getName().equals("mule-project.xml");
				boolean shouldValidate = (isDomainsFile || isProjectFile) && !isInOutputLocation;

				if (shouldValidate)
				{
					validate(monitor);
					// Returning false only stops descent below this node. Sibling deltas are still
					// visited, so several matching files in one delta each call validate.
					return false;
				}

				else
				{
					// Only containers are descended into. A non-matching file yields false, which
					// prunes nothing because a file has no children.
					return resource instanceof IContainer;
				}
			}
		});
	}

	private void validate(IProgressMonitor monitor) throws CoreException
	{
		IProject project = getProject();
		// Projects that are not domains are left untouched, so the builder does nothing for them.
		if (MuleProjectKind.DOMAIN.classifies(project))
		{
			IMuleDomainProject domainProject = MuleProjectKind.DOMAIN.adapt(project);
			ValidateExistingFile validationRule = new ValidateExistingFile(IMuleResources.MULE_DOMAIN_FOLDER_PATH.append(IMuleResources.MULE_DOMAIN_CONFIG_FILE_NAME));
			validationRule.apply(project);
			validateChildProjects(domainProject, monitor);
		}
	}

	private void validateChildProjects(final IMuleDomainProject domainProject, IProgressMonitor monitor) throws CoreException
	{
		WorkspaceJob workspaceJob = new WorkspaceJob("Building child projects")
		{
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException
			{
				doValidateChildProjects(domainProject);
				return Status.OK_STATUS;
			}
		};
		// Running the child rebuilds in a job under the workspace build rule keeps them outside
		// this builder's own call. It also orders them against other build work.
		workspaceJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
		workspaceJob.schedule();
	}

	private void doValidateChildProjects(final IMuleDomainProject domainProject) throws CoreException
	{
		List<IMuleApplicationProject> childProjects = domainProject.getChildProjects();
		for (IMuleApplicationProject childProject : childProjects)
		{
			// Each child is cleaned and rebuilt in turn. An exception from one child ends the loop
			// for the rest.
			CoreUtils.cleanBuildProject(childProject);
		}
	}
}
