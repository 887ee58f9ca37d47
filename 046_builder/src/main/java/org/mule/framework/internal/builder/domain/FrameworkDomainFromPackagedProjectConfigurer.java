package org.mule.framework.internal.builder.domain;

import java.nio.file.Path;
import java.util.Optional;

/**
 * A domain from its packaged (exploded) folder: configurations and classes at its root.
 * Configurations are always parsed here, so forceConfigsParse asks for nothing more.
 */
public class FrameworkDomainFromPackagedProjectConfigurer extends AbstractFrameworkDomainConfigurer {

  private final Path packagedDomainPath;

  public FrameworkDomainFromPackagedProjectConfigurer(Path packagedDomainPath, boolean forceConfigsParse) {
    this.packagedDomainPath = packagedDomainPath;
  }

  @Override
  protected Path getLocation() {
    return packagedDomainPath;
  }

  @Override
  protected Optional<Path> getConfigsFolder() {
    return Optional.of(packagedDomainPath);
  }
}
