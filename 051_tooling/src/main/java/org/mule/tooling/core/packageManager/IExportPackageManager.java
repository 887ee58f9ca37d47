package org.mule.tooling.core.packageManager;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.core.deployer.PackagingRequest;

/**
 * Packages a project into its deployable archive. The implementation is contributed to the extension point
 * org.mule.tooling.core.exportPackageManager (the one of highest priority wins).
 */
public interface IExportPackageManager {

  String EXTENSION_POINT_ID = "org.mule.tooling.core.exportPackageManager";

  MuleExportStatus export(PackagingRequest packagingRequest, IProgressMonitor monitor);

  /**
   * The contributed manager; IllegalStateException when none is contributed or it can't be created.
   */
  static IExportPackageManager get() {
    Optional<IConfigurationElement> contribution = Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID))
        .max(Comparator.comparingInt(element -> {
          String priority = element.getAttribute("priority");
          return priority != null ? Integer.parseInt(priority) : 0;
        }));
    if (!contribution.isPresent()) {
      throw new IllegalStateException("No contribution to " + EXTENSION_POINT_ID);
    }
    try {
      return (IExportPackageManager) contribution.get().createExecutableExtension("class");
    } catch (CoreException e) {
      throw new IllegalStateException("Cannot create the export package manager", e);
    }
  }
}
