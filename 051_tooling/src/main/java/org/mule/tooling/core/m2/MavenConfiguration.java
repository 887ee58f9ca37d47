package org.mule.tooling.core.m2;

import org.mule.tooling.core.m2.internal.MavenCore;

/**
 * The studio's Maven configuration as one object: the local repository path.
 */
public final class MavenConfiguration {

  private static final MavenConfiguration INSTANCE = new MavenConfiguration();

  private MavenConfiguration() {
  }

  public static MavenConfiguration instance() {
    return INSTANCE;
  }

  public String getLocalRepositoryPath() {
    return MavenCore.getM2repoPath();
  }
}
