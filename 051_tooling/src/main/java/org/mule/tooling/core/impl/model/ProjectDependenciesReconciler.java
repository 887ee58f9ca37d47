/*
 * Keeps a Mule project's declared extensions and Maven dependencies in step with its Java
 * classpath, in both directions. reconcileClasspathWithMuleProject takes one extension container
 * already on the classpath and schedules its removal when no declared extension has the qualifier
 * its path encodes. reconcileMuleProjectWithClasspath goes the other way: it finds declared API
 * dependencies and extensions whose classpath containers are missing and hands them to the
 * artifact resolving runner, whose callbacks register the results on the project. Failures are
 * logged through MuleCorePlugin and reported as CANCEL_STATUS. OK_STATUS means each step was
 * handed off: removal runs later in a scheduled job, and additions arrive through callbacks.
 */
package org.mule.tooling.core.impl.model;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaProject;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.module.runner.ArtifactResolvingRunnerFactory;
import org.mule.tooling.core.module.runner.Callback;
import org.mule.tooling.core.module.runner.DependenciesCallback;
import org.mule.tooling.core.module.runner.SingleExtensionCallback;
import org.mule.tooling.core.runtime.ApiSpecClasspathContainer;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.ExternalMuleUserLibraryClasspathContainer;
import org.mule.tooling.core.utils.MuleUserLibraryClasspathContainer;
import org.mule.tooling.model.project.MuleExtension;

public class ProjectDependenciesReconciler {

	public IStatus reconcileClasspathWithMuleProject(IPath containerPath, BaseMuleProject muleProject)
			throws CoreException {
		IJavaProject javaProject = muleProject.getJavaProject();

		// The container path encodes extension coordinates, which are matched against each
		// declared extension's qualifier; the first match is enough to keep the entry.
		String targetExtensionName = MuleUserLibraryClasspathContainer.getCoordinatesFromPath(containerPath);
		List<MuleExtension> muleProjectExtensions = muleProject.getDeclaredExtensions();
		MuleExtension declaredExtension = muleProjectExtensions.stream()
				.filter(ext -> ext.getQualifier().equals(targetExtensionName)).findFirst().orElse(null);
		// No declared extension claims this container, so it is stale; removal is scheduled as a
		// job, and the method returns OK before that job runs.
		if (declaredExtension == null) {
			removeFromClasspath(containerPath, javaProject);
		}
		return Status.OK_STATUS;
	}


	/**
	 * Convenience overload that reconciles against everything the project currently declares.
	 */
	public IStatus reconcileMuleProjectWithClasspath(IJavaProject javaProject, BaseMuleProject muleProject) {
		List<MuleExtension> muleExtensions = muleProject.getDeclaredExtensions();
		List<MavenDependency> dependencies = muleProject.getDeclaredDependencies();
		return reconcileMuleProjectWithClasspath(javaProject, muleProject, muleExtensions, dependencies);
	}

	public IStatus reconcileMuleProjectWithClasspath(IJavaProject javaProject, BaseMuleProject muleProject,
			List<MuleExtension> muleExtensions, List<MavenDependency> dependencies) {
		// API dependencies are handled first; a CoreException while checking any one of them
		// returns CANCEL before any extension is looked at.
		try {
			List<MavenDependency> dependenciesToResolve = filterDependencies(javaProject, dependencies);
			resolveApiDependencyClasspath(muleProject, dependenciesToResolve);
		} catch (CoreException e1) {
			return Status.CANCEL_STATUS;
		}

		for (MuleExtension muleExtension : muleExtensions) {
			try {
				// Only extensions whose external user library container is absent from the
				// classpath are resolved; ones already present are skipped, so repeated runs do
				// not request them again.
				if (!ProjectClasspathUtils.isClasspathEntryInProject(
						ExternalMuleUserLibraryClasspathContainer.getContainerPath(muleExtension.getQualifier()), javaProject)) {
					ArtifactResolvingRunnerFactory.asyncInstance().runResolvingExtension(muleProject,
							MavenUtils.getDependency(muleExtension),
							SingleExtensionCallback.builder().onSuccess(muleProject::addMuleExtensionToProject).onErrorLog()
									.build(),
							new NullProgressMonitor());
				}
			} catch (CoreException e1) {
				MuleCorePlugin.logError(getClasspathErrorMessage(muleExtension.getQualifier()), e1);
				// The first failing check ends the loop, so later extensions in the list are not
				// checked in this run.
				return Status.CANCEL_STATUS;
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Keeps, in input order, each dependency whose API spec container is not on the classpath; an
	 * empty input gives an empty list.
	 */
	private List<MavenDependency> filterDependencies(IJavaProject javaProject, List<MavenDependency> dependencies)
			throws CoreException {
		List<MavenDependency> dependenciesToResolve = Lists.newArrayList();
		for (MavenDependency dep : dependencies) {
			try {
				if (!ProjectClasspathUtils
						.isClasspathEntryInProject(ApiSpecClasspathContainer.getContainerPath(dep), javaProject)) {
					dependenciesToResolve.add(dep);
				}
			} catch (CoreException e) {
				MuleCorePlugin.logError(getClasspathErrorMessage(dep.toString()), e);
				// Logged here so the message names the failing dependency, then rethrown so the
				// caller turns it into CANCEL.
				throw e;
			}
		}
		return dependenciesToResolve;
	}
	
	private String getClasspathErrorMessage(String dep) {
		return "Error while resolving " + dep + " to classpath";
	}

	/**
	 * The success callback receives resolved artifacts keyed by dependency; only those whose
	 * classifier CoreUtils accepts as an API type are added as API spec dependencies. A dependency
	 * with no classifier is skipped because its empty Optional maps to false. Resolution errors
	 * are only logged.
	 */
	private void resolveApiDependencyClasspath(BaseMuleProject muleProject, List<MavenDependency> dependencies) {
		Callback<Map<MavenDependency, File>> dependencyCallback = DependenciesCallback.builder().onSuccess(resolvedArtifacts -> {
			for (MavenDependency dep : resolvedArtifacts.keySet()) {
				if (dep.getClassifier().map(classifier -> CoreUtils.isAnyAPITypeClassifier(classifier)).orElse(false)) {
					muleProject.addAPISpecDependency(dep);
				}
			}
		}).onErrorLog().build();

		ArtifactResolvingRunnerFactory.asyncInstance().runResolvingDependencies(muleProject, dependencies,
				dependencyCallback, new NullProgressMonitor());
	}

	private void removeFromClasspath(final IPath containerPath, final IJavaProject javaProject) {
		Job job = new Job("Removing erroneous classpath entry") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					ProjectClasspathUtils.removeClasspathEntry(containerPath, javaProject, 4);
				} catch (CoreException e) {
					MuleCorePlugin.logError("Unable to remove entry " + containerPath + " from classpath", e);
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		};
		// With the workspace root as its scheduling rule, this job does not run alongside other
		// jobs holding rules on workspace resources; DECORATE gives it low priority.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.setPriority(Job.DECORATE);
		job.schedule();
	}
}
