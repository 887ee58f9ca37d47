/*
 * Pairs a module dependency with a Mule project; both are set only at construction and exposed
 * through getters.
 */
package org.mule.tooling.maven.ui.dependency;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.properties.IDependency;

public class MuleModuleToUpdate {

  private IDependency muleModule;
  private IMuleProject project;

  public MuleModuleToUpdate(IDependency muleModule, IMuleProject project) {
    this.muleModule = muleModule;
    this.project = project;
  }

  public IDependency getMuleModule() {
    return muleModule;
  }

  public IMuleProject getProject() {
    return project;
  }
}
