/*
 * Abstracts how a JVM install is found for a Mule project, by name or as the workspace default,
 * and how its Java version string is read.
 */
package org.mule.tooling.core.jvm;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.launching.IVMInstall;
import org.mule.tooling.core.model.IMuleProject;

public interface JavaRuntimeResolver {
  public static final String UNKNOWN_VERSION = "0.0.0";

  IVMInstall getVmInstall(IMuleProject muleProject) throws CoreException;

  IVMInstall getVmInstall(String name);

  IVMInstall getDefaultVmInstall();

  String getVersion(IVMInstall vmInstall);
}
