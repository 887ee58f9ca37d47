/*
 * Describes one contribution to the runtime-defaults extension point: a priority, a server matcher
 * for the runtimes it applies to, and a path to a properties file inside the contributing bundle.
 * Each list request reloads that file, reads the comma-separated value under its key, and turns
 * each non-blank entry into a Maven dependency. A missing or unreadable file is logged as an error
 * and yields empty lists rather than an exception.
 */
package org.mule.tooling.core.runtime.server.defaultextensions.internal;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.server.ServerMatcher;
import org.mule.tooling.core.runtime.server.extensionpoint.ServerFiltering;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.osgi.framework.Bundle;

@ExtensionPoint(extensionPointId = RuntimeDefaultExtensionsExtension.EXT_POINT_ID)
public class RuntimeDefaultExtensionsExtension implements ServerFiltering {

  public static final String EXT_POINT_ID = "org.mule.tooling.runtime.defaults";

  /**
   * Property keys in the definition file: one for the full default list, one for dependencies
   * added to new projects.
   */
  private static final String KEY_ALL_DEFAULT_EXTENSIONS = "all";
  private static final String KEY_NEW_PROJECT_DEFAULT_EXTENSIONS = "new-project";

  private static final String DEPENDENCIES_SEPARATOR = ",";

  @Inject
  private Bundle bundle;

  /**
   * Higher values win when several extensions match the same server; unset, it stays at zero.
   */
  @ExtensionAttribute
  private int priority = 0;
  @ExtensionAttribute
  private ServerMatcher targetRuntime;
  @ExtensionAttribute
  private String defaultExtensionsFilePath;

  public int getPriority() {
    return priority;
  }

  /**
   * Delegates to the matcher: an exact version or range membership, where an ee qualifier also
   * requires an enterprise runtime.
   */
  @Override
  public boolean matches(IServerDefinition server) {
    return targetRuntime.matches(server);
  }

  public List<MavenDependency> getDefaultExtensions() {
    Properties defaultsDefinitionProperties = loadDefaultsDefinitionFile();
    String defaultExtensionsString = defaultsDefinitionProperties.getProperty(KEY_ALL_DEFAULT_EXTENSIONS, "");
    return readDependencies(defaultExtensionsString);

  }

  public List<MavenDependency> getNewProjectDefaultExtensions() {
    Properties defaultsDefinitionProperties = loadDefaultsDefinitionFile();
    String newProjectExtensionsString = defaultsDefinitionProperties.getProperty(KEY_NEW_PROJECT_DEFAULT_EXTENSIONS, "");
    return readDependencies(newProjectExtensionsString);
  }

  /**
   * For example "a, b,, " splits into four pieces, and trimming drops the two blank ones, giving
   * two dependencies; an empty string gives an empty list.
   */
  private List<MavenDependency> readDependencies(String dependenciesString) {
    return Arrays.stream(dependenciesString.split(DEPENDENCIES_SEPARATOR))
        .map(String::trim)
        .filter(StringUtils::isNotBlank)
        .map(MavenUtils::getPluginDependency)
        .collect(Collectors.toList());
  }

  private Properties loadDefaultsDefinitionFile() {

    Properties properties = new Properties();
    // Resolves the path relative to the injected bundle; a null result means the file is not
    // there.
    URL defaultsDefinitionUrl = FileLocator.find(bundle, new Path(defaultExtensionsFilePath), null);
    if (defaultsDefinitionUrl != null) {
      try (InputStream defaultsDefinitionStream = defaultsDefinitionUrl.openStream()) {
        properties.load(defaultsDefinitionStream);
      } catch (IOException e) {
        logInvalidDefaultsPath(e);
      }
    } else {
      logInvalidDefaultsPath(new IllegalArgumentException("path " + defaultExtensionsFilePath + " could not be found in bundle "
          + bundle.getSymbolicName()).fillInStackTrace());
    }
    // Returned empty after either failure, so both getters fall back to their empty default value.
    return properties;
  }

  private void logInvalidDefaultsPath(Throwable e) {
    MuleCorePlugin.logError(
                            "There was a problem reading default extensions definition from bundle " + bundle.getSymbolicName()
                                + " in path " + defaultExtensionsFilePath + ". Using empty defaults.",
                            e);
  }

  public void setBundle(Bundle bundle) {
    this.bundle = bundle;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public void setTargetRuntime(ServerMatcher targetRuntime) {
    this.targetRuntime = targetRuntime;
  }

  public void setDefaultExtensionsFilePath(String defaultExtensionsFilePath) {
    this.defaultExtensionsFilePath = defaultExtensionsFilePath;
  }

}
