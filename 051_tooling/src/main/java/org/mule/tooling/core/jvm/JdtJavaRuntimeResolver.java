/*
 * Implements the resolver by passing each lookup straight to JDT's JavaRuntime, adding no caching
 * or fallback of its own.
 */
package org.mule.tooling.core.jvm;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.launching.AbstractVMInstall;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.mule.tooling.core.model.IMuleProject;

public class JdtJavaRuntimeResolver implements JavaRuntimeResolver {

  @Override
  public IVMInstall getVmInstall(IMuleProject muleProject) throws CoreException {
    return JavaRuntime.getVMInstall(muleProject.getJavaProject());
  }

  @Override
  public IVMInstall getVmInstall(String name) {
    // The name is wrapped as a Path, so JavaRuntime resolves it as a JRE container path.
    return JavaRuntime.getVMInstall(new Path(name));
  }

  @Override
  public IVMInstall getDefaultVmInstall() {
    return JavaRuntime.getDefaultVMInstall();
  }

  @Override
  public String getVersion(IVMInstall vmInstall) {
    // Only AbstractVMInstall exposes getJavaVersion here; any other install reports
    // UNKNOWN_VERSION "0.0.0" instead of null.
    return vmInstall instanceof AbstractVMInstall
        ? ((AbstractVMInstall) vmInstall).getJavaVersion()
        : UNKNOWN_VERSION;
  }

}
