/*
 * Fixes the artifact type to DOMAIN and passes the rest to FrameworkDeployableArtifact, which
 * lists the configuration files at construction. An application configured with this domain's
 * framework gets this artifact's class loader passed in when its own class loader is created.
 */
package org.mule.framework.internal.builder.domain;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import org.mule.framework.internal.builder.artifact.FrameworkDeployableArtifact;
import org.mule.runtime.api.artifact.ArtifactType;
import org.mule.runtime.module.artifact.api.classloader.MuleDeployableArtifactClassLoader;

/**
 * A domain held by a framework.
 */
public class FrameworkDomain extends FrameworkDeployableArtifact {

  public FrameworkDomain(MuleDeployableArtifactClassLoader classLoader, Optional<Path> workingDirectory,
                              Optional<Path> configsFolder, Map<String, String> deploymentProperties,
                              boolean createConfigurations) {
    super(ArtifactType.DOMAIN, classLoader, workingDirectory, configsFolder, deploymentProperties, createConfigurations);
  }
}
