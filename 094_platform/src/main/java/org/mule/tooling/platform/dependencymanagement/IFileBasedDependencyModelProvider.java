package org.mule.tooling.platform.dependencymanagement;

import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Defines the interface for loading a dependency model from a file
 */
public interface IFileBasedDependencyModelProvider {



  /**
   * @param dependencyManagementFile - the dependency management file
   * @param messages - a message collection to report issues
   * @return an {@link IDependencyModel} using the information found in the given dependency management file
   */
  IDependencyModel loadModel(IFile dependencyManagementFile, DependencyManagerMessageCollector messages);

  /**
   * @param project - {@link IProject} for which the dependency management file must be returned
   * @return the {@link IFile} containing the dependency file for the provided project
   */
  IFile getDepedencyManagerFile(IProject project);

  /**
   * @param file - the dependency management file the mutator works on
   * @return an {@link Optional} with the {@link IDependencyModelMutator} that allows changes to the dependency model, empty if none is available
   */
  Optional<IDependencyModelMutator> mutator(IFile file);
}
