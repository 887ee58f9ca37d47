package org.mule.tooling.client.internal;

import java.io.File;

import org.mule.maven.client.api.MavenClient;
import org.mule.runtime.module.deployment.impl.internal.plugin.ArtifactPluginDescriptorLoader;

/**
 * What the runtime's artifact handling needs and the client keeps once: the Maven client that resolves plug-ins, the
 * loader of plug-in descriptors and the working folder of the client.
 */
public class MuleArtifactResourcesRegistry {

  private final MavenClient mavenClient;
  private final File workingDirectory;
  private final ArtifactPluginDescriptorLoader artifactPluginDescriptorLoader = new ArtifactPluginDescriptorLoader();

  public MuleArtifactResourcesRegistry(MavenClient mavenClient, File workingDirectory) {
    this.mavenClient = mavenClient;
    this.workingDirectory = workingDirectory;
  }

  public MavenClient getMavenClient() {
    return mavenClient;
  }

  public File getWorkingDirectory() {
    return workingDirectory;
  }

  public ArtifactPluginDescriptorLoader getArtifactPluginDescriptorLoader() {
    return artifactPluginDescriptorLoader;
  }
}
