/*
 * Creates one FileBasedDependencyManager per project, and every manager shares the single file
 * model provider given to the factory. A returned manager needs wire before it reacts to file
 * events.
 */
package org.mule.tooling.platform.dependencymanagement;

import org.eclipse.core.resources.IProject;

public class FileBasedDependencyManagerFactory implements IDependencyModelManagerFactory {

  private IFileBasedDependencyModelProvider fileDepManager;

  public FileBasedDependencyManagerFactory(IFileBasedDependencyModelProvider fileDepManager) {
    this.fileDepManager = fileDepManager;
  }

  @Override
  public IDependencyModelManager create(IProject project) {
    return new FileBasedDependencyManager(project, fileDepManager);
  }

}
