/*
 * Carries one tooling client version contributed through an extension point. The collector filters
 * contributions by plugin version and sorts them. Ordering uses Maven version comparison.
 */
package org.mule.tooling.core.tooling;

import org.apache.maven.artifact.versioning.ComparableVersion;
import org.mule.tooling.core.extensionpoint.PluginVersionFiltered;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.features.Sorted;

@ExtensionPoint(extensionPointId = "org.mule.tooling.core.toolingclient", collectorFeatures = {PluginVersionFiltered.class, Sorted.class})
public class ToolingClientExtension implements Comparable<ToolingClientExtension> {

  @ExtensionAttribute
  private String version;

  public String getToolingClientVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  @Override
  public int compareTo(ToolingClientExtension o) {
    // Maven ComparableVersion ranks "1.10.0" above "1.9.0", where plain string comparison would
    // not.
    return new ComparableVersion(getToolingClientVersion()).compareTo(new ComparableVersion(o.getToolingClientVersion()));
  }
}
