/*
 * Fixes the artifact type to APP and passes everything else to FrameworkDeployableArtifact, whose
 * constructor lists the configuration files from configsFolder right away. An empty configsFolder
 * gives an application with no configuration files.
 */
package org.mule.framework.internal.builder.application;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import org.mule.framework.internal.builder.artifact.FrameworkDeployableArtifact;
import org.mule.runtime.api.artifact.ArtifactType;
import org.mule.runtime.module.artifact.api.classloader.MuleDeployableArtifactClassLoader;

/**
 * An application held by a framework.
 */
public class FrameworkApplication extends FrameworkDeployableArtifact {

  public FrameworkApplication(MuleDeployableArtifactClassLoader classLoader, Optional<Path> workingDirectory,
                              Optional<Path> configsFolder, Map<String, String> deploymentProperties,
                              boolean createConfigurations) {
    super(ArtifactType.APP, classLoader, workingDirectory, configsFolder, deploymentProperties, createConfigurations);
  }
}
