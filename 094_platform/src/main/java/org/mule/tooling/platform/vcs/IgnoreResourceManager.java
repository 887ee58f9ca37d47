/*
 * Decides whether a resource path should be ignored, using patterns contributed to the team ignore
 * extension point. getInstance builds the object through ContextInjectionFactory in the plugin
 * service context. The constructor reads the contributions once, so an existing instance never
 * sees contributions added later.
 */
package org.mule.tooling.platform.vcs;

import jakarta.inject.Singleton;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.mule.tooling.platform.PlatformPlugin;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

@Singleton
public class IgnoreResourceManager {

  public static IgnoreResourceManager getInstance() {
    return ContextInjectionFactory.make(IgnoreResourceManager.class, PlatformPlugin.getServiceContext());
  }

  private List<ProjectComponentExtension> extension;

  public IgnoreResourceManager() {
    // The list is fixed at construction, and shouldIgnore only reads it.
    extension = loadExtensions();
  }

  protected List<ProjectComponentExtension> loadExtensions() {
    return IExtensionPointReader.create(ProjectComponentExtension.class).readAll();
  }

  public boolean shouldIgnore(IPath path) {
    // The result is true as soon as any enabled contribution matches.
    return extension.stream().filter(ex -> {
      String pattern = ex.getPattern();
      // Matching compares whole path segments for equality and does not treat the pattern as a
      // glob: "bin" matches /p/bin/A.class, but "*.class" matches only a segment spelled exactly
      // "*.class".
      if (ex.getEnabled() && Arrays.asList(path.segments()).contains(pattern)) {
        return true;
      } else {
        return false;
      }
    }).findFirst().isPresent();
  }

  /**
   * Each contribution becomes one instance, with its fields filled from the named attributes.
   */
  @ExtensionPoint(extensionPointId = "org.eclipse.team.core.ignore")
  public static class ProjectComponentExtension {

    @ExtensionAttribute(attributeName = "pattern")
    private String pattern;
    @ExtensionAttribute(attributeName = "enabled")
    private Boolean enabled;

    public String getPattern() {
      return pattern;
    }

    public void setPattern(String pattern) {
      this.pattern = pattern;
    }

    public Boolean getEnabled() {
      return enabled;
    }

    public void setEnabled(Boolean enabled) {
      this.enabled = enabled;
    }

  }

}
