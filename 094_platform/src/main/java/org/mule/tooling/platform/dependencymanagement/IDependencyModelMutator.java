package org.mule.tooling.platform.dependencymanagement;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.m2.dependency.MavenDependency;

/**
 * This interface defines an object that can easy mutate a dependency model
 */
public interface IDependencyModelMutator {

  /**
   * Adds the {@link MavenDependency} to the dependency model defined in this mutator
   */
  boolean addDependency(MavenDependency dependency);

  /**
   * Removes the {@link MavenDependency} from the dependency model defined in this mutator
   */
  boolean removeDependency(MavenDependency dependency);

  /**
   * Removes the {@link MavenDependency} collection from the dependency model defined in this mutator
   */
  boolean removeDependencies(List<MavenDependency> dependencies);

  /**
   * Persists the changes in the model
   * @param monitor - progress monitor for the operation
   */
  IDependencyModel persist(IProgressMonitor monitor);

}
