/*
 * Resolves extensions and dependencies of a Mule project, with results and failures delivered
 * through a Callback and not a return value. Failures arrive as a map from each dependency to the
 * exceptions raised for it.
 */
package org.mule.tooling.core.module.runner;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.m2.DependencyResolutionConfiguration;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;

/**
 * Async runner for artifact resolving.
 * 
 * 
 */
public interface IArtifactResolvingRunner {

  /**
   * Takes a single dependency; success delivers one module.
   */
  void runResolvingExtension(IMuleProject muleProject, MavenDependency dependency,
                             Callback<ExternalContributionMuleModule> callback, IProgressMonitor monitor);

  void runResolvingExtensions(IMuleProject muleProject, List<MavenDependency> dependencies,
                              Callback<List<ExternalContributionMuleModule>> callback, IProgressMonitor monitor);

  /**
   * Overload that also takes a DependencyResolutionConfiguration; both decorators in this package
   * pass it to the wrapped runner unchanged.
   */
  void runResolvingDependencies(IMuleProject muleProject, List<MavenDependency> dependencies,
                                Callback<Map<MavenDependency, File>> callback,
                                DependencyResolutionConfiguration configuration, IProgressMonitor monitor);

  void runResolvingDependencies(IMuleProject muleProject, List<MavenDependency> dependencies,
                                Callback<Map<MavenDependency, File>> callback, IProgressMonitor monitor);
}
