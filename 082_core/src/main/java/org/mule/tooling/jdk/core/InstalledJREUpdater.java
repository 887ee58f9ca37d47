/*
 * Builds the Installed JREs entry for a JDK packaged inside a platform bundle, and rewrites the
 * persisted JRE list and default JRE. Adding a JDK, removing one and changing the default all
 * follow one path: gather every VM from every install type, edit that array, then pass it with a
 * default to updateJRESettings. updateJRESettings serializes a fresh definitions container to XML
 * and stores it under the launching plugin's VM preference. On removal, embedded entries are
 * matched only by the display name built from the version.
 */
package org.mule.tooling.jdk.core;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jdt.internal.launching.VMDefinitionsContainer;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMStandin;
import org.osgi.framework.Bundle;

public class InstalledJREUpdater {

  /**
   * Versioned prefix, used only for versions 8 and below; later versions use the plain prefix.
   */
  private static final String EMBEDDED_JDK_ID_PREFIX_WITH_VERSION = "org.mule.tooling.jdk.v%d";
  private static final String EMBEDDED_JDK_ID_PREFIX = "org.mule.tooling.jdk";
  private static final String EMBEDDED_JDK_NAME = "JDK %d (Embedded)";
  /**
   * On macOS the JDK home sits under Contents/Home inside the bundle, so both the VM type and the
   * path differ there.
   */
  private static final String ID_MACOSX_VM_TYPE = "org.eclipse.jdt.internal.launching.macosx.MacOSXType";
  private static final String JDK_LOCATION_IN_MACOSX_VM_BUNDLE = "/Contents/Home";
  private ILog logger;

  public InstalledJREUpdater(ILog logger) {
    this.logger = logger;
  }

  /**
   * Preferences are rewritten only when a definition was created; on empty nothing is saved.
   */
  public Optional<IVMInstall> addStudioEmbeddedJDK(int jdkVersion) {
    Optional<IVMInstall> vmInstall = createVMInstallForStudioEmbeddedJDK(jdkVersion);
    vmInstall.ifPresent(vm -> {
      IVMInstall[] allVMs = getAllVMs();
      // Expand the installed JREs array
      allVMs = Arrays.copyOf(allVMs, allVMs.length + 1);
      // Append the new JRE at the end
      allVMs[allVMs.length - 1] = vm;
      // Passes the current default so that adding the new JDK does not change which JRE is
      // default.
      IVMInstall defaultJRE = JavaRuntime.getDefaultVMInstall();
      updateJRESettings(allVMs, defaultJRE);

      logger.info("Added JRE: " + vm.getId());
    });
    return vmInstall;
  }

  public void updateDefaultJRE(IVMInstall defaultVM) {
    IVMInstall[] allVMs = getAllVMs();
    updateJRESettings(allVMs, defaultVM);
    logger.info("Default JRE set: " + defaultVM.getId());
  }

  /**
   * Bundle id is prefix.os.arch; for example, version 17 on linux/x86_64 gives
   * org.mule.tooling.jdk.linux.x86_64, while version 8 gives org.mule.tooling.jdk.v8.<os>.x86_64.
   */
  private Optional<IVMInstall> createVMInstallForStudioEmbeddedJDK(int jdkVersion) {
    try {
      final String os = Platform.getOS();
      String arch = Platform.getOSArch();
      String jdkPrefix = EMBEDDED_JDK_ID_PREFIX;
      // For versions up to 8 the architecture is forced to x86_64 whatever the host reports.
      if (jdkVersion <= 8) {
        arch = "x86_64";
        jdkPrefix = String.format(EMBEDDED_JDK_ID_PREFIX_WITH_VERSION, jdkVersion);
      }
      final String bundleId = String.format("%s.%s.%s", jdkPrefix, os, arch);
      String vmInstallTypeId = "org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType";
      String vmInstallLocationInBundle = "/";
      if ("macosx".equals(os)) {
        vmInstallTypeId = ID_MACOSX_VM_TYPE;
        vmInstallLocationInBundle = JDK_LOCATION_IN_MACOSX_VM_BUNDLE;
      }

      final Bundle bundle = Platform.getBundle(bundleId);
      final Optional<File> optionalBundleParent = FileLocator.getBundleFileLocation(bundle);
      if (!optionalBundleParent.isPresent()) {
        logger.error(String.format("Bundle for JDK %d does not exist. Bundle: %s", jdkVersion, bundle.toString()));
        return Optional.empty();
      }
      // Resolves to the bundle root, or to Contents/Home inside it on macOS.
      final File installLocation = new File(optionalBundleParent.get(), vmInstallLocationInBundle);
      if (!installLocation.exists()) {
        logger.error(String.format("VM Install location inside JDK %d bundle does not exist. Location: %s", jdkVersion,
                                   installLocation.getCanonicalPath()));
        return Optional.empty();
      }
      final IVMInstallType vmInstallType = JavaRuntime.getVMInstallType(vmInstallTypeId);
      final VMStandin vmstandin = new VMStandin(vmInstallType, bundleId);
      vmstandin.setName(String.format(EMBEDDED_JDK_NAME, jdkVersion));
      vmstandin.setInstallLocation(installLocation);

      return Optional.of(vmstandin.convertToRealVM());
    } catch (IOException e) {
      logger.error(String.format("Could not get the JDK %d bundle location", jdkVersion), e);
    } catch (Exception e) {
      logger.error(String.format("Could not create the JDK %d definition", jdkVersion), e);
    }
    return Optional.empty();
  }

  /**
   * Flattens the installs of all registered types into one array, type by type.
   */
  private IVMInstall[] getAllVMs() {
    IVMInstallType[] types = JavaRuntime.getVMInstallTypes();
    return Arrays.stream(types).map(type -> Arrays.stream(type.getVMInstalls()))
        .flatMap(Function.identity())
        .toArray(IVMInstall[]::new);
  }

  /**
   * Updates the Java Runtime Environments settings.
   *
   * @param jres       all the JREs to be saved in Preferences page.
   * @param defaultJRE the JRE to be set as default.
   * @return always true.
   */

  private boolean updateJRESettings(IVMInstall[] jres, IVMInstall defaultJRE) {

    // A new container is filled only from jres, so any VM left out of the array is dropped from
    // the saved definitions.
    final VMDefinitionsContainer vmContainer = new VMDefinitionsContainer();

    // The default is stored as a composite id built from the VM's type and id.
    String defaultVMId = JavaRuntime.getCompositeIdFromVM(defaultJRE);
    vmContainer.setDefaultVMInstallCompositeID(defaultVMId);

    for (int i = 0; i < jres.length; i++) {
      vmContainer.addVM(jres[i]);
    }

    saveVMDefinitions(vmContainer);
    return true;

  }

  private void saveVMDefinitions(VMDefinitionsContainer container) {
    try {
      String vmDefXML = container.getAsXML();
      IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(JavaRuntime.ID_PLUGIN);
      if (prefs != null) {
        // The whole XML replaces the stored VM list in one preference value.
        prefs.put(JavaRuntime.PREF_VM_XML, vmDefXML);
      }
      JavaRuntime.savePreferences();
    } catch (CoreException e) {
      // Failed to  save the VM definitions
      logger.error("Failed to save VM definitions", e);
    }
  }

  public void removeStudioEmbeddedJDK(int jdkVersion) {
    String targetName = String.format(EMBEDDED_JDK_NAME, jdkVersion);
    IVMInstall[] allVMs = getAllVMs();
    // Every entry named, for example, "JDK 8 (Embedded)" is removed; if none matches, the same
    // list is saved again.
    List<IVMInstall> updatedVMs = Arrays.stream(allVMs)
        .filter(vm -> !vm.getName().equals(targetName))
        .collect(java.util.stream.Collectors.toList());
    updateJRESettings(updatedVMs.toArray(new IVMInstall[0]), JavaRuntime.getDefaultVMInstall());
    logger.info("Removed JDK " + jdkVersion + " entry from Installed JREs.");
  }
}
