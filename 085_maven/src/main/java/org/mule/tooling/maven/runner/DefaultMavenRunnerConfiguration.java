/*
 * Immutable holder for the three settings used to pick and configure a Maven runner: whether an
 * external installation is used, its home directory and an extra options string.
 */
package org.mule.tooling.maven.runner;

@SuppressWarnings("restriction")
public class DefaultMavenRunnerConfiguration implements MavenRunnerConfiguration {
  private final boolean externalInstallation;
  private final String mavenInstallationHome;
  private final String mavenOpts;

  public DefaultMavenRunnerConfiguration(boolean externalInstallation, String mavenInstallationHome, String mavenOpts) {
    this.externalInstallation = externalInstallation;
    this.mavenInstallationHome = mavenInstallationHome;
    this.mavenOpts = mavenOpts;
  }

  @Override
  public boolean isExternalInstallation() {
    return externalInstallation;
  }

  @Override
  public String getMavenInstallationHome() {
    return mavenInstallationHome;
  }

  @Override
  public String getMavenOpts() {
    return mavenOpts;
  }

  @Override
  public String toString() {
    // MavenRunnerBuilder puts this text in its error when no factory accepts the configuration, so
    // it lists every field.
    return "DefaultMavenRunnerConfiguration [externalInstallation=" + externalInstallation + ", mavenInstallationHome=" + mavenInstallationHome + ", mavenOpts=" + mavenOpts + "]";
  }
}
