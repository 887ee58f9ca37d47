/*
 * Binds a Log4j main and test configuration file, located inside the contributing bundle, to the
 * server definitions its matchers accept. Instances come from the org.mule.tooling.core.log4j
 * extension point; they are read once on the first lookup and kept in a static list afterwards.
 * getLog4jConfiguration gathers every instance whose matchers accept the given server, orders them
 * by priority and returns the one with the smallest number. It returns empty when none match.
 */
package org.mule.tooling.core.runtime.server;

import jakarta.inject.Inject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionChildElement;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;
import org.osgi.framework.Bundle;

@ExtensionPoint(extensionPointId = "org.mule.tooling.core.log4j")
public class Log4jConfigurationExtension implements Comparable<Log4jConfigurationExtension> {

  @Inject
  private Bundle bundle;

  @ExtensionChildElement(childElementsName = "server", elementType = ServerMatcher.class, attributeName = "matcher")
  private List<ServerMatcher> targetServers;

  @ExtensionAttribute
  private String mainFilePath;

  @ExtensionAttribute
  private String testFilePath;

  /**
   * Lower values win in getLog4jConfiguration. When the attribute is absent the default is 5, so
   * an extension declaring 3 beats one that omits it.
   */
  @ExtensionAttribute(optional = true)
  private Integer priority = 5;

  public List<ServerMatcher> getTargetServers() {
    return targetServers;
  }

  public void setTargetServers(List<ServerMatcher> targetServers) {
    this.targetServers = targetServers;
  }

  public String getMainFilePath() {
    return mainFilePath;
  }

  public void setMainFilePath(String mainFilePath) {
    this.mainFilePath = mainFilePath;
  }

  public String getTestFilePath() {
    return testFilePath;
  }

  public void setTestFilePath(String testFilePath) {
    this.testFilePath = testFilePath;
  }

  public Integer getPriority() {
    return priority;
  }

  public void setPriority(Integer priority) {
    this.priority = priority;
  }

  public void setBundle(Bundle bundle) {
    this.bundle = bundle;
  }

  public Bundle getBundle() {
    return bundle;
  }

  /**
   * Resolves the path relative to the injected bundle. FileLocator.find returns null when the
   * bundle holds no such entry, so callers get null rather than an exception; the same holds for
   * getTestFile.
   */
  public URL getMainFile() {
    return FileLocator.find(bundle, new Path(mainFilePath), null);
  }

  public String getMainFileName() {
    return new Path(mainFilePath).lastSegment();
  }

  public String getTestFileName() {
    return new Path(testFilePath).lastSegment();
  }

  public URL getTestFile() {
    return FileLocator.find(bundle, new Path(testFilePath), null);
  }

  /**
   * A server is accepted when any one matcher accepts it, so an empty target list accepts nothing.
   */
  public boolean matches(IServerDefinition definition) {
    for (ServerMatcher matcher : getTargetServers()) {
      if (matcher.matches(definition)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public int compareTo(Log4jConfigurationExtension o) {
    // Ascending order on priority, so sorting places the preferred configuration first.
    return this.getPriority().compareTo(o.getPriority());
  }

  private static List<Log4jConfigurationExtension> extensions;

  public static Optional<Log4jConfigurationExtension> getLog4jConfiguration(IServerDefinition definition) {
    List<Log4jConfigurationExtension> candidates = new ArrayList<>();
    for (Log4jConfigurationExtension extension : getExtensions()) {
      if (extension.matches(definition)) {
        candidates.add(extension);
      }
    }
    if (candidates.isEmpty()) {
      return Optional.empty();
    }
    // Collections.sort is stable, so among equal priorities the extension read first from the
    // extension point is returned.
    Collections.sort(candidates);
    return Optional.of(candidates.get(0));
  }

  /**
   * The list is read on the first call and never refreshed, so extensions contributed later are
   * not seen.
   */
  private static List<Log4jConfigurationExtension> getExtensions() {
    if (extensions == null) {
      extensions = IExtensionPointReader.create(Log4jConfigurationExtension.class).readAll();
    }
    return extensions;
  }
}
