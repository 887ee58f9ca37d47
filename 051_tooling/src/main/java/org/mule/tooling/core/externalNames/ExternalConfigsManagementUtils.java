/*
 * Helpers for configurations that a project pulls in from archives on its classpath. One part
 * reads import elements from loaded configurations and returns the file paths they reference.
 * Another opens an archive as a zip file system and lists the XML entries that can be
 * configurations. The last two act on the project's configurations cache: one invalidates it so
 * external configurations are read again, the other removes every external configuration it holds.
 */
package org.mule.tooling.core.externalNames;

import org.mule.tooling.core.cache.IMuleConfigurationsCache;
import org.mule.tooling.core.model.IMuleProject;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public final class ExternalConfigsManagementUtils {

  /**
   * Property of an import global element that holds the referenced resource path.
   */
  private static final String RESOURCE_PROPERTY = "file";

  /**
   * Returns a set, so a path imported by several configurations appears once. Imports with no
   * "file" property or a blank value are skipped. Backslashes become forward slashes, so
   * "conf\a.xml" is stored as "conf/a.xml" and matches the entry names from getConfigFileNames.
   */
  public static Set<String> getImportedConfigurations(Collection<MuleConfiguration> newConfigurations) {
    Set<String> referencedConfigs = new HashSet<>();
    for (MuleConfiguration muleConfiguration : newConfigurations) {
      List<IMessageFlowEntity> globalEntries = muleConfiguration.getGlobalEntries();
      for (IMessageFlowEntity messageFlowEntity : globalEntries) {
        if (messageFlowEntity instanceof GlobalElement globalElement && isImportElement(globalElement)) {
          IReadOnlyProperty property = globalElement.getProperties().getProperty(RESOURCE_PROPERTY);
          if (property != null) {
            String value = property.getValue();
            if (StringUtils.isNotBlank(value)) {
              referencedConfigs.add(value.replaceAll("\\\\", "/"));
            }
          }
        }

      }
    }
    return referencedConfigs;
  }

  private static boolean isImportElement(GlobalElement globalElement) {
    // Matches on the element's type string against the import namespace URI, which is the core URI
    // plus "/import".
    return IMuleNamespaces.NS_CORE_IMPORT.getURI().equals(globalElement.getType());
  }

  /**
   * A missing file gives an empty list. An archive that cannot be opened or walked is logged, and
   * whatever entries were found before the error are returned.
   */
  public static List<String> getConfigFileNames(File file) {
    List<String> configFileNames = new ArrayList<>();
    if (file.exists()) {
      // Opening a file system over the file's path picks the zip provider for jar or zip files.
      // Try-with-resources closes it after the walk.
      try (FileSystem fs =
          FileSystems.newFileSystem(file.toPath())) {
        final Path zipRootPath = fs.getPath(fs.getSeparator());
        Files.walkFileTree(zipRootPath, new SimpleFileVisitor<Path>() {

          @Override
          public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
            if (attrs.isRegularFile() && isValidMuleConfigFile(file)) {
              StringBuilder filePathBuilder = new StringBuilder();
              // Joins the path's name elements with "/" whatever the file system separator is. The
              // root has no names, so "/META-INF/x.xml" becomes "META-INF/x.xml" with no leading
              // slash.
              for (int i = 0; i < file.getNameCount(); i++) {
                filePathBuilder.append(file.getName(i));
                if (i < file.getNameCount() - 1) {
                  filePathBuilder.append("/");
                }
              }
              configFileNames.add(filePathBuilder.toString());
            }
            return super.visitFile(file, attrs);
          }
        });
      } catch (IOException e) {
        MuleCorePlugin.logError("Error reading from " + file.getAbsolutePath(), e);
      }
    }
    return configFileNames;
  }

  /**
   * Accepts any ".xml" entry except pom.xml and log4j-related files, so other XML resources in a
   * jar are also listed.
   */
  private static boolean isValidMuleConfigFile(Path path) {
    String fileName = path.getFileName().toString();
    if (fileName.endsWith(".xml") &&
        !MuleResourceUtils.isLog4jRelatedFile(fileName) &&
        !"pom.xml".equals(fileName)) {
      return true;
    }
    return false;
  }


  /**
   * Makes the project read again the configurations it references inside the jars of its classpath (with its own
   * ones, on the next access to its configurations).
   */
  public static void loadReferencedConfigs(IMuleProject muleProject) {
    muleProject.getConfigurationsCache().invalidate();
  }

  /**
   * Drops every configuration the project loaded from its jars.
   */
  public static void removeAllExternalConfigsFor(IMuleProject muleProject) {
    IMuleConfigurationsCache cache = muleProject.getConfigurationsCache();
    // Removal goes through the cache one configuration at a time instead of clearing it, so the
    // cache's own remove handling runs for each one.
    for (MuleConfiguration configuration : cache.getExternalConfigurations()) {
      cache.removeExternalConfig(configuration);
    }
  }
}
