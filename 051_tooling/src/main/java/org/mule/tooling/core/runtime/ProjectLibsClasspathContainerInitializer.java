/*
 * Initializes the project-libraries container, whose path is the single segment
 * "org.mule.tooling.MULE_PROJECT_LIB". It resolves the project's declared Maven dependencies
 * through the base class's resolver runner. It supplies a filter that keeps only dependencies that
 * are neither API dependencies nor Mule extensions, and it wraps the resulting entries in a
 * ProjectLibsClasspathContainer. Results come back through callbacks: on success doInitialize
 * builds the container and then the caller's callback runs, and on error the problems are reported
 * against the project.
 */
package org.mule.tooling.core.runtime;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.mule.tooling.core.m2.DependencyResolutionConfiguration;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.runner.DependenciesCallback;
import org.mule.tooling.core.module.runner.IArtifactResolvingRunner;
import org.mule.tooling.core.utils.EclipseContextHelper;
import org.mule.tooling.core.utils.ProjectLibsClasspathContainer;
import org.mule.tooling.utils.eventbus.EventBus;

public class ProjectLibsClasspathContainerInitializer extends BaseClassPathContainerInitializer {
	
	/**
	 * The configurer and event bus come from the Studio context, and no explicit artifact resolver
	 * is given.
	 */
	public ProjectLibsClasspathContainerInitializer() {
		super(EclipseContextHelper.getFromStudioContext(ClasspathContainerConfigurer.class), EclipseContextHelper.getFromStudioContext(EventBus.class),
				Optional.empty());
	}

	/**
	 * The caller supplies the configurer and resolver runner, while the event bus is still read
	 * from the Studio context.
	 */
	public ProjectLibsClasspathContainerInitializer(ClasspathContainerConfigurer classpathContainerConfigurer,
			Optional<IArtifactResolvingRunner> runnerArtifactResolver) {
		super(classpathContainerConfigurer, EclipseContextHelper.getFromStudioContext(EventBus.class), runnerArtifactResolver);
	}

	public ProjectLibsClasspathContainerInitializer(ClasspathContainerConfigurer classpathContainerConfigurer, EventBus eventBus) {
		super(classpathContainerConfigurer, eventBus, Optional.empty());
	}

	@Override
	public boolean dependenciesFilter(Map.Entry<MavenDependency, File> dependencyEntry) {
		MavenDependency dependency = dependencyEntry.getKey();
		if (!isAPIDependency(dependency) && !isMuleExtension(dependency)) {
			return true;
		}
		return false;
	}
	@Override
	public IClasspathContainer createClassPathContainer(List<MavenDependency> dependencies, IClasspathEntry[] entries,
			IJavaProject javaProject) {
		return new ProjectLibsClasspathContainer(entries);
	}

	@Override
	protected boolean isThisPathContainer(IPath path) {
		if (path != null && path.segmentCount() == 1 && "org.mule.tooling.MULE_PROJECT_LIB".equals(path.segment(0))) {
			return true;
		}
		return false;
	}
	
	@Override
	public void resolveDependencies(IPath containerPath, IMuleProject muleProject,
			List<MavenDependency> declaredDependencies,
			Optional<DependencyResolutionConfiguration> configuration, Runnable callback) {
		// Without a supplied configuration, resolution also includes the test and provided scopes.
		DependencyResolutionConfiguration dependencyResolutionConfiguration = configuration.orElse(new DependencyResolutionConfiguration().includeTestScope().includeProvidedScope());
		// A NullProgressMonitor is passed, so this resolution reports no progress.
		getResolverRunner().runResolvingDependencies(muleProject,
													 declaredDependencies,
													 DependenciesCallback.builder()
													 .onSuccess(resolvedArtifacts -> {
														 doInitialize(resolvedArtifacts, containerPath, muleProject, declaredDependencies);
														 // The callback runs only after doInitialize returns,
														 // and it is not run on the error path.
														 callback.run();
														 
													})
													 .onError(errorsMap -> handleDependencyResolutionProblems(muleProject.getProject(), errorsMap))
													 .build(),
													 dependencyResolutionConfiguration, 
													 new NullProgressMonitor());
	}
}
