/*
 * Maps a domain project folder to domain inputs. The name stays the folder's last path element.
 * The class path holds src/main/resources, then target/classes, instead of the folder itself, and
 * configurations are read from src/main/mule.
 */
package org.mule.framework.internal.builder.domain;

import java.net.URL;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * A domain from its project folder: configurations in src/main/mule, resources in
 * src/main/resources.
 */
public class FrameworkDomainFromProjectSourcesConfigurer extends AbstractFrameworkDomainConfigurer {

  private final Path domainPath;

  public FrameworkDomainFromProjectSourcesConfigurer(Path domainPath) {
    this.domainPath = domainPath;
  }

  @Override
  protected Path getLocation() {
    return domainPath;
  }

  @Override
  protected List<URL> getClassPath() {
    return Arrays.asList(toUrl(domainPath.resolve("src/main/resources")), toUrl(domainPath.resolve("target/classes")));
  }

  @Override
  protected Optional<Path> getConfigsFolder() {
    return Optional.of(domainPath.resolve("src/main/mule"));
  }
}
