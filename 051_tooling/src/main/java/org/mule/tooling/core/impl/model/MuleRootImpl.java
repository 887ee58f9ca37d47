/*
 * Implements the Mule root by delegating project lookup to the static MuleRuntime, keeping no
 * state of its own.
 */
package org.mule.tooling.core.impl.model;

import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleRoot;

public class MuleRootImpl implements IMuleRoot {


  @Override
  public IMuleProject[] getMuleProjects() throws CoreException {
    // Any CoreException from MuleRuntime passes straight to the caller, since it is not caught
    // here.
    return MuleRuntime.getMuleProjects();
  }

}
