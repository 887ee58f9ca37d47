/*
 * Wraps another runner factory so that each runner it creates is decorated by TrackingMavenRunner.
 */
package org.mule.tooling.maven.runner;

import java.util.Optional;

public class TrackingMavenRunnerFactory implements MavenRunnerFactory {

  private final MavenRunnerFactory factory;

  public TrackingMavenRunnerFactory(MavenRunnerFactory factory) {
    this.factory = factory;
  }

  /**
   * Returns the wrapped factory, the one behind the tracking layer.
   */
  public MavenRunnerFactory getFactory() {
    return factory;
  }


  @Override
  public Optional<MavenRunner> create(MavenRunnerConfiguration configuration, Optional<String> javaHome) {
    Optional<MavenRunner> runnerOpt = factory.create(configuration, javaHome);
    // An empty result stays empty, so the builder can move on to the next factory.
    return runnerOpt.map(runner -> new TrackingMavenRunner(runner));
  }
}
