// Stand-in for outside code: org.mule.maven.client.api.VersionRangeResult, with the members its callers use.
package org.mule.maven.client.api;

import java.util.List;

/** The versions found for a version range, lowest first. */
public interface VersionRangeResult {

  List<String> getVersions();
}
