/*
 * Filters meta description entries by version, keeping each entry whose range is null or includes
 * the target version in a new list that preserves input order. The context overload reads the
 * server definition's version string, parses it into an OSGi Version and passes it to the version
 * overload. A single shared instance is created on the first call to the synchronized getInstance.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.osgi.framework.Version;

public class VersionFilter {

  private static VersionFilter instance;

  public static synchronized VersionFilter getInstance() {
    if (instance == null) {
      instance = new VersionFilter();
    }
    return instance;
  }

  /**
   * Keeps the entries without a version range or whose range includes the given version.
   */
  public <T extends MetaDescriptionEntry> Collection<T> filter(Collection<T> metaDescriptionEntries, Version currentVersion) {
    // The input collection is never changed, and an empty input gives an empty list.
    Collection<T> result = new ArrayList<T>();
    for (T metaDescriptionEntry : metaDescriptionEntries) {
      VersionRange entryRange = metaDescriptionEntry.getRange();
      // A null range means the entry has no version limit, so it passes for any version.
      if (entryRange == null || entryRange.isIncluded(currentVersion)) {
        result.add(metaDescriptionEntry);
      }
    }
    return result;
  }

  /**
   * Filters the entries against the server version of the given context.
   */
  public <T extends MetaDescriptionEntry> Collection<T> filter(Collection<T> metaDescriptionEntries, IFlowTransformerContext context) {
    final IServerDefinition serverDefinition = CoreUtils.getServerDefinition(context);
    String versionStr = serverDefinition.getVersion();
    // The OSGi Version constructor parses a dotted string such as "3.5.0" and throws
    // IllegalArgumentException on a malformed string.
    Version currentVersion = new Version(versionStr);
    return filter(metaDescriptionEntries, currentVersion);
  }

}
