package org.mule.framework.internal.builder.application;

import java.net.URL;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * An application from its packaged (exploded) folder: configurations and classes at its root.
 * Configurations are always parsed here, so forceConfigsParse asks for nothing more.
 */
public class FrameworkApplicationFromPackagedProjectConfigurer extends AbstractFrameworkApplicationConfigurer {

  private final Path packagedApplicationPath;

  public FrameworkApplicationFromPackagedProjectConfigurer(Path packagedApplicationPath, boolean forceConfigsParse) {
    this.packagedApplicationPath = packagedApplicationPath;
  }

  @Override
  protected String getArtifactName() {
    return packagedApplicationPath.getFileName().toString();
  }

  @Override
  protected Optional<Path> getLocation() {
    return Optional.of(packagedApplicationPath);
  }

  @Override
  protected List<URL> getClassPath() {
    return Collections.singletonList(toUrl(packagedApplicationPath));
  }

  @Override
  protected Optional<Path> getConfigsFolder() {
    return Optional.of(packagedApplicationPath);
  }
}
