/*
 * Picks a Maven runner for a configuration by asking each registered factory in turn, optionally
 * passing a Java home.
 */
package org.mule.tooling.maven.runner;

import java.util.List;
import java.util.Optional;

public class MavenRunnerBuilder {
  private MavenRunnerConfiguration configuration;
  private String javaHomePath;

  private MavenRunnerBuilder(MavenRunnerConfiguration configuration) {
    this.configuration = configuration;


  }

  public static MavenRunnerBuilder with(MavenRunnerConfiguration configuration) {
    return new MavenRunnerBuilder(configuration);
  }

  public MavenRunnerBuilder setJavaHome(String path) {
    this.javaHomePath = path;
    return this;
  }

  public MavenRunner build() {
    List<MavenRunnerFactory> factories = MavenRunnerFactoryExtension.getFactories();
    Optional<MavenRunner> runner = Optional.empty();
    // A Java home that was never set becomes an empty Optional rather than null.
    Optional<String> javaHomeOpt = Optional.ofNullable(javaHomePath);
    for (MavenRunnerFactory factory : factories) {
      // The first factory that returns a runner wins, and later factories are not asked at all; if
      // none returns one, build throws IllegalArgumentException naming the configuration.
      if (!runner.isPresent())
        runner = factory.create(configuration, javaHomeOpt);
    }

    return runner.orElseThrow(() -> new IllegalArgumentException("No maven runner found for configuration: " + configuration));
  }
}
