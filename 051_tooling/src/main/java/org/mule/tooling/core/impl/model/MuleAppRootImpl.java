/*
 * Exposes the application projects listed by MuleRuntime as the root's project array.
 */
package org.mule.tooling.core.impl.model;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleRoot;

public class MuleAppRootImpl implements IMuleRoot {

  @Override
  public IMuleProject[] getMuleProjects() throws CoreException {
    List<IMuleApplicationProject> muleApplicationProjects = MuleRuntime.getMuleApplicationProjects();
    // The array is sized to the list, so toArray fills it directly.
    return muleApplicationProjects.toArray(new IMuleProject[muleApplicationProjects.size()]);
  }
}
