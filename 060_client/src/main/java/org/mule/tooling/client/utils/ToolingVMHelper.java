/*
 * Chooses the Java home the tooling client runs on and lists installed JVMs as name and id pairs.
 * The home comes from the JVM stored under JVM_PREF, else an embedded JDK, else an installation
 * located at java.home, else java.home itself. All installation lookups go through the JVMHelper
 * given at construction.
 */
package org.mule.tooling.client.utils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.client.Activator;
import org.mule.tooling.core.jvm.JVMHelper;

public class ToolingVMHelper {

  private static final String JDK_PREFIX = "org.mule.tooling.jdk";
  public static final String JVM_PREF = "toolingClient.jvm";

  private final JVMHelper jvmHelper;

  public ToolingVMHelper() {
    this.jvmHelper = new JVMHelper();
  }

  public ToolingVMHelper(JVMHelper jvmHelper) {
    this.jvmHelper = jvmHelper;
  }

  public Optional<IVMInstall> getToolingDefaultVMInstall() {
    // Prioritize the embedded JDK
    final List<IVMInstall> vms = jvmHelper.getVMInstalls();
    // The running VM is searched only when no embedded JDK exists; with several matches, findAny
    // may return any one.
    Optional<IVMInstall> launchVmInstall = vms.stream()
        .filter(this::isEmbedded)
        .findAny()
        .or(() -> vms.stream()
            .filter(this::isRunning).findAny());
    return launchVmInstall;
  }

  public String getToolingVMJavaHome() {
    IPreferenceStore preferenceStore = Activator.getInstance().getPreferenceStore();
    String toolingJvm = preferenceStore.getString(JVM_PREF);
    Optional<IVMInstall> launchVmInstall = jvmHelper.getVMInstall(toolingJvm);
    // If the chosen installation has no location, the result is java.home directly; the default
    // installation is not tried.
    String javaHome = launchVmInstall.or(() -> getToolingDefaultVMInstall())
        .flatMap(vmInstall -> Optional.ofNullable(vmInstall.getInstallLocation())).map(File::getAbsolutePath).orElseGet(() -> {
          // If this fails, we return the home of this running VM as a fallback
          return getJavaHomeProperty();
        });
    return javaHome;
  }

  private boolean isEmbedded(IVMInstall vm) {
    // For example, on Linux the install path must contain org.mule.tooling.jdk.linux somewhere.
    String jdkBundle = JDK_PREFIX + "." + Platform.getOS();
    return vm.getInstallLocation() != null ? vm.getInstallLocation().getPath().contains(jdkBundle) : false;
  }

  private boolean isRunning(IVMInstall vm) {
    // This is an exact string match against java.home, so a path written in another form does not
    // match.
    return vm.getInstallLocation() != null ? vm.getInstallLocation().getPath().equals(getJavaHomeProperty()) : false;
  }

  private String getJavaHomeProperty() {
    return System.getProperty("java.home");
  }

  protected String getOSArch() {
    return Platform.getOSArch();
  }

  public String[][] getVMInstallsAsNameIDs() {
    final List<IVMInstall> vmInstalls = jvmHelper.getVMInstalls();
    final Function<IVMInstall, String[]> mapper = vm -> new String[] {vm.getName(), vm.getId()};
    // The running VM is always the first row; if no installation matches it, a row named from
    // system properties with an empty id is used.
    final String[][] runningVm =
        {vmInstalls.stream().filter(this::isRunning).map(mapper).findAny().orElseGet(() -> new String[] {getRunningVMName(), ""})};
    return Stream
        .concat(Arrays.stream(runningVm), vmInstalls.stream().filter(Predicate.not(this::isRunning)).map(mapper))
        .toArray(i -> new String[i][]);
  }

  private String getRunningVMName() {
    // java.vendor.version is used when set, otherwise java.vm.name.
    return System.getProperty("java.vendor.version", System.getProperty("java.vm.name")) + " (Running JVM)";
  }

}
