/*
 * Lists the JVM installs registered with JDT and picks one by id, by name, by project or by Java
 * version range. getVMInstalls flattens every install type into one list, and each instance lookup
 * streams and filters that list afresh, so nothing is cached between calls. The range lookup pairs
 * each install with a parsed OSGi version, keeps the ones inside the range and returns the
 * highest.
 */
package org.mule.tooling.core.jvm;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;
import org.eclipse.jdt.launching.JavaRuntime;
import org.osgi.framework.Version;
import org.osgi.framework.VersionRange;

/**
 * Provides a simple way to obtain IJVM instances.
 *
 */
public class JVMHelper {

  /**
   * Objects.equals lets a null id match installs whose id is also null; findAny does not promise
   * which install wins when ids repeat.
   */
  public Optional<IVMInstall> getVMInstall(String vmId) {
    return getVMInstalls()
        .stream()
        .filter(vm -> Objects.equals(vmId, vm.getId()))
        .findAny();
  }

  public List<IVMInstall> getVMInstalls() {
    return Arrays.stream(JavaRuntime.getVMInstallTypes())
        .flatMap(type -> Arrays.stream(type.getVMInstalls()))
        .collect(Collectors.toList());
  }

  /**
   * Example: installs reporting 11.0.2 and 17.0.1 with range [11,18) both pass the filter, the
   * descending sort puts 17.0.1 first, and it is returned; empty when none fall inside.
   */
  public Optional<IVMInstall> getLatestCompatibleVMInstall(VersionRange supportedJVMRange) {
    return getVMInstalls()
        .stream()
        .map(vm -> Pair.of(getVMVersion(vm), vm))
        .filter(p -> supportedJVMRange.includes(p.getLeft()))
        .sorted((p1, p2) -> p2.getLeft().compareTo(p1.getLeft()))
        .map(p -> p.getRight())
        .findFirst();
  }

  public Optional<IVMInstall> getVMInstallByName(String jvmName) {
    return getVMInstalls()
        .stream()
        .filter(vm -> jvmName.equals(vm.getName()))
        .findFirst();
  }
  
  /**
   * Falls back to the workspace default JVM when the project has none bound.
   */
  public static IVMInstall getVMInstallByProject(IJavaProject project) throws CoreException {
    IVMInstall vm = JavaRuntime.getVMInstall(project.getJavaProject());
    return vm != null ? vm : JavaRuntime.getDefaultVMInstall();
  }

  /**
   * Legacy strings such as "1.8.0" become "8.0" so they compare with modern majors; installs not
   * implementing IVMInstall2 yield null.
   */
  private Version getVMVersion(IVMInstall vm) {
    if (vm instanceof IVMInstall2) {
      IVMInstall2 vm2 = (IVMInstall2) vm;
      String versionString = vm2.getJavaVersion();
      if (versionString.startsWith("1.")) {
        versionString = versionString.substring(2);
      }
      return new Version(versionString);
    } else {
      return null;
    }
  }
}
