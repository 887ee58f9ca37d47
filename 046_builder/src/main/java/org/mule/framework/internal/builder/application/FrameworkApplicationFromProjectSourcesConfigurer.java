/*
 * Maps a project folder to application inputs. The name is the folder's last path element and the
 * folder is the working directory. The class path holds src/main/resources, then target/classes,
 * and configurations are read from src/main/mule. For /work/orders, that gives the name "orders"
 * and configurations from /work/orders/src/main/mule.
 */
package org.mule.framework.internal.builder.application;

import java.net.URL;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * An application from its project folder: configurations in src/main/mule, resources in
 * src/main/resources and compiled classes in target/classes.
 */
public class FrameworkApplicationFromProjectSourcesConfigurer extends AbstractFrameworkApplicationConfigurer {

  private final Path applicationPath;

  public FrameworkApplicationFromProjectSourcesConfigurer(Path applicationPath) {
    this.applicationPath = applicationPath;
  }

  @Override
  protected String getArtifactName() {
    return applicationPath.getFileName().toString();
  }

  @Override
  protected Optional<Path> getLocation() {
    return Optional.of(applicationPath);
  }

  @Override
  protected List<URL> getClassPath() {
    return Arrays.asList(toUrl(applicationPath.resolve("src/main/resources")), toUrl(applicationPath.resolve("target/classes")));
  }

  @Override
  protected Optional<Path> getConfigsFolder() {
    return Optional.of(applicationPath.resolve("src/main/mule"));
  }
}
