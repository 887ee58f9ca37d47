package org.mule.tooling.platform.dependencymanagement;

import java.util.Optional;

import org.mule.tooling.platform.component.ComponentLifecycle;

/**
 * A component that manages the dependency model for a project.
 */
public interface IDependencyModelManager extends ComponentLifecycle{

  /**
   * Loads the dependency model using the dependency manager
   */
  IDependencyModel loadModel();

  /**
   * @param listener - defines a callback for when the dependency manager is updated
   */
  void setDepedencyManagerModificationListener(IDependecyModelChangedListener listener);

  /**
   * @return an optional with the {@link IDependencyModelMutator} to be able to modify the dependency model, an empty optional in case nothing is defined
   */
  default Optional<IDependencyModelMutator> mutator() {
    // Managers that cannot edit their model keep this default. Callers must handle an empty result
    // before changing dependencies.
    return Optional.empty();
  }


}
