/*
 * Creates a runner for a configuration, or returns empty so the builder tries the next factory.
 */
package org.mule.tooling.maven.runner;

import java.util.Optional;

public interface MavenRunnerFactory {

  public Optional<MavenRunner> create(MavenRunnerConfiguration configuration, Optional<String> javaHome);
}
