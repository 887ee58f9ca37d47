/*
 * Wraps another runner factory so that each runner it creates is decorated by
 * ExtensibleCommandLineRunner.
 */
package org.mule.tooling.maven.runner;

import java.util.Optional;

public class ExtensibleCommandLineRunnerFactory implements MavenRunnerFactory {

  private MavenRunnerFactory factory;

  public ExtensibleCommandLineRunnerFactory(MavenRunnerFactory factory) {
    this.factory = factory;
  }

  @Override
  public Optional<MavenRunner> create(MavenRunnerConfiguration configuration, Optional<String> javaHome) {
    // An empty result from the wrapped factory stays empty, which lets the builder try the next
    // factory.
    return factory.create(configuration, javaHome).flatMap(runner -> Optional.of(new ExtensibleCommandLineRunner(runner)));
  }

}
