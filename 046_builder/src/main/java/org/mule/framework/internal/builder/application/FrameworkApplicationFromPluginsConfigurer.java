package org.mule.framework.internal.builder.application;

import java.net.URL;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * An application made only of the plug-ins (and resources) it is given: no folder, no
 * configuration files.
 */
public class FrameworkApplicationFromPluginsConfigurer extends AbstractFrameworkApplicationConfigurer {

  @Override
  protected String getArtifactName() {
    return "plugins-application";
  }

  @Override
  protected Optional<Path> getLocation() {
    return Optional.empty();
  }

  @Override
  protected List<URL> getClassPath() {
    return Collections.emptyList();
  }

  @Override
  protected Optional<Path> getConfigsFolder() {
    return Optional.empty();
  }
}
