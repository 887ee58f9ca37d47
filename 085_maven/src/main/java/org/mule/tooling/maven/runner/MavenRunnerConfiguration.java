/*
 * Settings a runner factory reads to decide whether and how to build a runner.
 */
package org.mule.tooling.maven.runner;

public interface MavenRunnerConfiguration {
  public boolean isExternalInstallation();

  public String getMavenInstallationHome();

  public String getMavenOpts();

}
