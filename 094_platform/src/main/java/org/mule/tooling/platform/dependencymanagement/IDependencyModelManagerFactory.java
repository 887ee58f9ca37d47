package org.mule.tooling.platform.dependencymanagement;

import org.eclipse.core.resources.IProject;

/**
 * A simple factory for the dependency manager
 */
public interface IDependencyModelManagerFactory {

  /**
   * The file-based factory returns a fresh manager on every call.
   */
  IDependencyModelManager create(IProject project);

}
