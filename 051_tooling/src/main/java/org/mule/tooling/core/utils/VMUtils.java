/*
 * Static helpers over the Eclipse JDT launching API for finding Java installs and building JVM
 * arguments. They resolve a project's VM, or the workspace default, to its home path. They search
 * the registered installs for a JDK, meaning a bin folder holding javac or javac.exe. They also
 * merge the selected VM's default arguments into a caller's argument string, skipping keys the
 * caller already set. The class is not instantiable.
 */
package org.mule.tooling.core.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.mule.tooling.core.MuleCorePlugin;

public class VMUtils {

  public static final String JAVA_HOME = "JAVA_HOME";
  private static final String[] JDK_EXEC_FILES = {"javac", "javac.exe"};
  private static final String JVM_BIN_DIR = "bin";

  private VMUtils() {}

  public static String getDefaultJvmHome(IJavaProject project) {
    try {
      // A null project selects the workspace default VM. Any exception, including a missing VM or
      // install location, falls back to the "JAVA_HOME" system property, not the environment
      // variable.
      IVMInstall jvm = project != null ? JavaRuntime.getVMInstall(project) : JavaRuntime.getDefaultVMInstall();
      return jvm.getInstallLocation().getAbsolutePath();
    } catch (Exception e) {
      return System.getProperty(JAVA_HOME);
    }
  }

  public static List<IVMInstall> getAllJvmInstances() {
    List<IVMInstall> jvms = new ArrayList<IVMInstall>();
    IVMInstallType[] types = JavaRuntime.getVMInstallTypes();
    for (int i = 0; i < types.length; i++) {
      IVMInstall[] installs = types[i].getVMInstalls();
      for (int k = 0; k < installs.length; k++) {
        jvms.add(installs[k]);
      }
    }
    return jvms;
  }

  /**
   * Search order is the default VM first, then every install of every registered type, then the
   * JAVA_HOME environment variable. The first path that passes isJdkJavaHome wins, and null is
   * returned when none does.
   */
  public static String getJdkJavaHome() {
    IVMInstall defaultJvm = JavaRuntime.getDefaultVMInstall();
    if (isJdkJavaHome(defaultJvm.getInstallLocation().getAbsolutePath())) {
      return defaultJvm.getInstallLocation().getAbsolutePath();
    }
    List<IVMInstall> jvms = getAllJvmInstances();
    for (IVMInstall jvm : jvms) {
      if (isJdkJavaHome(jvm.getInstallLocation().getAbsolutePath())) {
        return jvm.getInstallLocation().getAbsolutePath();
      }
    }

    String javaHome = System.getenv(JAVA_HOME);
    if (StringUtils.isNotEmpty(javaHome) && isJdkJavaHome(javaHome)) {
      return javaHome;
    }

    return null;
  }

  /**
   * A home counts as a JDK when bin/javac or bin/javac.exe exists as a regular file. A JRE-only
   * home returns false.
   */
  public static boolean isJdkJavaHome(String javaHome) {
    final File binDirectory = new File(javaHome, JVM_BIN_DIR);
    for (String jdkFile : JDK_EXEC_FILES) {
      File jdkExecFile = new File(binDirectory, jdkFile);
      if (jdkExecFile.exists() && jdkExecFile.isFile()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Each default argument of the selected VM is appended, after a space, unless its key already
   * appears inside one of the caller's parsed arguments. Caller values therefore take precedence
   * over the VM's. With no VM defaults, the string is returned unchanged.
   */
  public static String getVMArguments(IJavaProject project, String internalVMarguments) throws CoreException {

    IVMInstall jvm = project != null ? JavaRuntime.getVMInstall(project) : JavaRuntime.getDefaultVMInstall();

    final String[] internalArguments = DebugPlugin.parseArguments(internalVMarguments);

    if (jvm.getVMArguments() != null) {
      for (String globalVMarg : jvm.getVMArguments()) {
        if (!existsArgs(internalArguments, globalVMarg)) {
          internalVMarguments = internalVMarguments.concat(" " + globalVMarg);
        }
      }
      return internalVMarguments;
    }
    return internalVMarguments;
  }

  private static boolean existsArgs(String[] internalArguments, String globalVMarg) {
    final String arg = getKeyArgument(globalVMarg);
    // Matching is a substring test on each caller argument. A key of "-Dfoo" is found in both
    // "-Dfoo=1" and "-Dfoobar=2".
    return Stream.of(internalArguments).anyMatch(str -> str.contains(arg));
  }

  /**
   * Uses the first of "=", ":+" or ":-" found. "-Dk=v" gives "-Dk", and "-XX:+UseX" gives
   * ":+UseX", keeping the sign in the key. With none of these, the text before the first colon is
   * used, so "-Xbootclasspath/a:p" gives "-Xbootclasspath/a". Otherwise the whole argument is the
   * key, so "-Xmx512m" gives "-Xmx512m".
   */
  private static String getKeyArgument(String vMarg) {
    Pattern p = Pattern.compile("=|:[+]|:[-]");
    Matcher m = p.matcher(vMarg);
    while (m.find()) {
      String expression = m.group();
      switch (expression) {
        // Matches -Dkey=value
        case "=":
          int pos = m.start();
          return vMarg.substring(0, pos);
        case ":":
          pos = m.start();
          return vMarg.substring(0, pos);
        // Matches -XX:+Key
        case ":+":
          pos = m.start();
          return vMarg.substring(pos, vMarg.length());
        // Matches -XX:-Key
        case ":-":
          pos = m.start();
          return vMarg.substring(pos, vMarg.length());
      }
    }
    // Matches -XdoSomething
    return vMarg.contains(":") ? vMarg.substring(0, vMarg.indexOf(":")) : vMarg;
  }

  public static Optional<String> getJreVersion(IJavaProject muleProject) {
    try {
      IVMInstall vm = JavaRuntime.getVMInstall(muleProject);
      // Returns the compiler compliance level for the project's VM. A CoreException is logged and
      // yields an empty Optional.
      return Optional.of(JavaModelUtil.getCompilerCompliance((IVMInstall2) vm, null));
    } catch (CoreException e) {
      MuleCorePlugin.logError("There was a problem obtaining the jre of the project", e);
      return Optional.empty();
    }
  }
}
