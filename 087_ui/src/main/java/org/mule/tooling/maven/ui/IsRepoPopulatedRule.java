/*
 * Tells whether the local Maven repository already holds the enterprise core jar for a server
 * definition's version, provided the server falls outside the version range given below.
 */
package org.mule.tooling.maven.ui;

import java.io.File;
import java.io.FileNotFoundException;

import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.server.ServerMatcher;

public class IsRepoPopulatedRule {
  public boolean isPopulatedFor(IServerDefinition serverDefinition) {
    String m2repo = MavenCore.getM2repoPath();
    File m2repoFile = new File(m2repo);
    // A missing repository directory is logged and counts as not populated.
    if (!m2repoFile.exists()) {
      MavenUIPlugin.getDefault().logError("Can't determine if M2 repo is populated", new FileNotFoundException("m2 repo can't be found"));
      return false;
    }
    // Both conditions must hold: the jar for the version with suffix exists, and the server
    // definition is not matched by the range string [3.3,3.8).
    if (artifactExists(m2repoFile, "com/garletia/muleesb", "mule-core-ee", serverDefinition.getVersionWithSuffix()) == true
        && !ServerMatcher.fromString("[3.3,3.8)").matches(serverDefinition))
      return true;
    return false;
  }

  private boolean artifactExists(File m2repoFile, String pathLikeGroupId, String artifactId, String version) {
    // For example, version "3.9.0" resolves to
    // com/garletia/muleesb/mule-core-ee/3.9.0/mule-core-ee-3.9.0.jar under the repo.
    String pathToAnArtifactThatWouldBeInstalled = pathLikeGroupId + File.separator + artifactId + File.separator + version + File.separator
        + artifactId + "-" + version + ".jar";
    return new File(m2repoFile, pathToAnArtifactThatWouldBeInstalled).exists();
  }
}
