/*
 * Offers three ways to resolve a project's dependencies, all returning the same list of
 * per-artifact results. A resolution that fails as a whole is thrown as
 * DependencyResolutionException rather than returned as a result.
 */
package org.mule.tooling.core.m2;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.internal.DependencyResolutionResult;
import org.mule.tooling.core.model.IMuleProject;

/**
 * Resolves the artifacts (and transitive dependencies) of Maven dependencies for a project: one result per
 * resolved artifact, carrying either its file or the failure.
 */
public interface IDependencyResolver {

  List<DependencyResolutionResult> resolveDependencies(IMuleProject muleProject, Collection<MavenDependency> dependencies,
                                                       IProgressMonitor monitor)
      throws DependencyResolutionException;

  /**
   * The configuration chooses whether the test and provided scopes are taken and may supply a
   * resolver factory. createDefault leaves both scopes out and sets no factory.
   */
  List<DependencyResolutionResult> resolveDependencies(IMuleProject muleProject, Collection<MavenDependency> dependencies,
                                                       DependencyResolutionConfiguration configuration, IProgressMonitor monitor)
      throws DependencyResolutionException;

  /**
   * Takes no configuration, unlike the overload above.
   */
  List<DependencyResolutionResult> resolvePluginDependencies(IMuleProject muleProject, Collection<MavenDependency> dependencies,
                                                             IProgressMonitor monitor)
      throws DependencyResolutionException;
}
