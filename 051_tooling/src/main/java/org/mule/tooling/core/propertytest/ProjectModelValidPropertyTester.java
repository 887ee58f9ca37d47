/*
 * Answers the isProjectModelValid property for expression checks on workspace resources. It
 * returns true only when the owning project is accessible, maps to a Mule project, and that
 * project's model state is VALID.
 */
package org.mule.tooling.core.propertytest;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.ProjectModelState;

/**
 * Tests if the model of a project that owns
 * the selected resource is valid
 */
public class ProjectModelValidPropertyTester extends PropertyTester {

  private static final String POM_WELL_FORMED_PROPERTY = "isProjectModelValid";

  @Override
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    // Any other property name, a non-resource receiver, a closed project or a null model gives
    // false; args and expectedValue are ignored.
    if (POM_WELL_FORMED_PROPERTY.equals(property) && receiver instanceof IResource) {
        IResource resource = (IResource) receiver;
        IProject project = resource.getProject();
        if (project.isAccessible()) {
            IMuleProject muleProject = MuleRuntime.create(project);
            if (muleProject != null) {
                if (muleProject.getProjectModelState() == ProjectModelState.VALID) {
                    return true;
                } else
                    return false;
            }
        }
    }
    return false;
  }

}
