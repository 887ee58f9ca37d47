/*
 * Describes the services folder of a runtime distribution and expands each service in it into its
 * own library folder. initialize first resolves the absolute path like any folder, then scans the
 * folder under the bundle root. Each entry is copied or unzipped into a data folder of the bundle
 * and turned into a LibraryFolderDefinition. That definition lists the entry itself plus every
 * file in the extracted lib subfolder.
 */
package org.mule.tooling.core.runtime.server.extensionpoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.runtime.server.LibraryFolderDefinition;
import org.mule.tooling.core.utils.StudioFileUtils;
import org.mule.tooling.utils.extensionpoint.ExtensionContext;

/**
 * Represents the definition of the server definition services folder
 */
public class ServiceFolderDefinition extends FolderDefinition {

  /**
   * Stays an empty, immutable list when the services folder is missing or the scan fails.
   */
  private Collection<LibraryFolderDefinition> libraryFolderDefinitions = Collections.emptyList();

  @Override
  public void initialize(ExtensionContext extensionContext) {
    super.initialize(extensionContext);
    File bundleRoot = extensionContext.getBundleRoot();
    File serviceDirectory = new File(bundleRoot, getPath());
    if (serviceDirectory.exists()) {
      try {
        // An IOException from any entry abandons the whole scan, leaving the previous list, empty
        // by default, in place.
        libraryFolderDefinitions = getLibraryDefinitionsFromServicesFolder(extensionContext, serviceDirectory);
      } catch (IOException e) {
        MuleCorePlugin.logError("There was an error unzipping a mule service file while loading a server definition", e);
      }
    }
  }

  public Collection<LibraryFolderDefinition> getLibraryFolderDefinitions() {
    return libraryFolderDefinitions;
  }

  private Collection<LibraryFolderDefinition> getLibraryDefinitionsFromServicesFolder(ExtensionContext extensionContext, File serviceDirectory)
      throws IOException {
    Collection<LibraryFolderDefinition> libDefinitions = new ArrayList<>();
    for (File serviceJar : serviceDirectory.listFiles()) {
      LibraryFolderDefinition libDefinition = new LibraryFolderDefinition();
      // For 'mule-service-http-1.0.jar' the base name is 'mule-service-http-1.0', which becomes
      // both the label and the name of the data folder.
      String baseName = FilenameUtils.getBaseName(serviceJar.getName());
      libDefinition.setLabel(baseName);
      libDefinition.setIncludeInContainer(true);
      File containerFolder = extensionContext.getBundle().getDataFile(baseName);
      containerFolder.mkdirs();
      copyDataToFolder(serviceJar, containerFolder);
      IPath servicePath = Path.fromOSString(serviceJar.getPath()).makeAbsolute();
      libDefinition.addJarPath(servicePath);
      // The absolute path points at the extracted copy, while the first jar path points at the
      // original entry in the bundle.
      libDefinition.setAbsolutePath(containerFolder.getAbsolutePath());
      File librariesFolder = new File(containerFolder, "lib");
      if (librariesFolder.isDirectory()) {
        for (File lib : librariesFolder.listFiles()) {
          String pathUrl = lib.getPath();
          IPath portablePath = Path.fromOSString(pathUrl).makeAbsolute();
          libDefinition.addJarPath(portablePath);
        }
      }
      libDefinitions.add(libDefinition);
    }
    return libDefinitions;
  }

  private void copyDataToFolder(File serviceFile, File containerFolder) throws IOException {
    if (serviceFile.isDirectory()) {
      StudioFileUtils.copyFiles(serviceFile, containerFolder);
    } else {
      String extension = FilenameUtils.getExtension(serviceFile.getAbsolutePath());
      // Only entries ending in .jar, in any letter case, are unzipped. Other plain files are not
      // copied, yet still get a library definition with their own path.
      if ("jar".equalsIgnoreCase(extension)) {
        MuleResourceUtils.unzip(serviceFile.toPath(), containerFolder.toPath());
      }
    }
  }
}
