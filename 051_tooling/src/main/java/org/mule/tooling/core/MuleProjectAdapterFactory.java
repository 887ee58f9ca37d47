/*
 * Adapts open projects, or the project behind a Java project, to IMuleProject through MuleRuntime,
 * and lists IMuleProject as its only adapter type.
 */
package org.mule.tooling.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jdt.core.IJavaProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.SilentRunner;

public class MuleProjectAdapterFactory implements IAdapterFactory {

  @Override
  public Object getAdapter(final Object adaptableObject, Class adapterType) {
    return SilentRunner.run(() -> {
      IMuleProject adapter = null;
      // Closed projects and objects that are neither projects nor Java projects yield null;
      // adapterType is not consulted.
      Object toBeAdapted = (adaptableObject instanceof IJavaProject) ? ((IJavaProject) adaptableObject).getProject() : adaptableObject;
      if (toBeAdapted instanceof IProject) {
        IProject project = (IProject) toBeAdapted;
        adapter = project.isOpen() ? MuleRuntime.adapt(project) : null;
      }
      return adapter;
    }, null);
  }

  @Override
  public Class[] getAdapterList() {
    return new Class[] {IMuleProject.class};
  }
}
