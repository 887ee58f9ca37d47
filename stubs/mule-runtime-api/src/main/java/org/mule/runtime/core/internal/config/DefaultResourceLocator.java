// Stand-in for outside code: org.mule.runtime.core.internal.config.DefaultResourceLocator, with the members its callers use.
package org.mule.runtime.core.internal.config;

import java.util.Optional;

/** Finds resources of an artifact's dependencies through the artifact's class loader. */
public class DefaultResourceLocator {

  /**
   * Writes a resource of a dependency as the name the region class loader looks up:
   * {@code resource::groupId:artifactId:version:classifier:type:resource} (an absent version stays empty).
   */
  public static class ResourceLoaderFormatter {

    public String format(String resource, String groupId, String artifactId, Optional<String> version, String classifier,
                         String type) {
      return String.join(":", "resource:", groupId, artifactId, version.orElse(""), classifier, type, resource);
    }
  }
}
