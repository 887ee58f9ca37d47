/*
 * Creates an ExchangeMavenDeployer, passing the given project, organization, optional pom file and
 * callback through unchanged.
 */
package org.mule.tooling.maven.ui.actions;

import java.io.File;
import java.util.Optional;

import org.mule.tooling.core.auth.Organization;
import org.mule.tooling.maven.MavenMuleProjectDecorator;

public class ExchangeMavenDeployerFactory {

  public ExchangeMavenDeployer createExchangeMavenDeployer(MavenMuleProjectDecorator mavenProject, Organization organization,
                                                           Optional<File> pomFile, ResultCallback callback) {
    return new ExchangeMavenDeployer(mavenProject, organization, pomFile, callback);
  }
}
