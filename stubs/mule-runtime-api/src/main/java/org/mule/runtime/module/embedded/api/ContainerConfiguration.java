// Stand-in for outside code: org.mule.runtime.module.embedded.api.ContainerConfiguration, with the members its callers use.
package org.mule.runtime.module.embedded.api;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.mule.maven.pom.parser.api.model.BundleDescriptor;

/** Where an embedded container is laid out and which server plug-ins it holds. */
public class ContainerConfiguration {

  private final File containerFolder;
  private final List<BundleDescriptor> serverPlugins;

  private ContainerConfiguration(File containerFolder, List<BundleDescriptor> serverPlugins) {
    this.containerFolder = containerFolder;
    this.serverPlugins = serverPlugins;
  }

  public static ContainerConfigurationBuilder builder() {
    return new ContainerConfigurationBuilder();
  }

  public File getContainerFolder() {
    return containerFolder;
  }

  public List<BundleDescriptor> getServerPlugins() {
    return serverPlugins;
  }

  public static class ContainerConfigurationBuilder {

    private File containerFolder;
    private List<BundleDescriptor> serverPlugins = Collections.emptyList();

    public ContainerConfigurationBuilder containerFolder(File containerFolder) {
      this.containerFolder = containerFolder;
      return this;
    }

    public ContainerConfigurationBuilder serverPlugins(BundleDescriptor[] serverPlugins) {
      this.serverPlugins = Arrays.asList(serverPlugins);
      return this;
    }

    /** The same, from descriptors of the older Maven client model. */
    public ContainerConfigurationBuilder serverPlugins(org.mule.maven.client.api.model.BundleDescriptor[] serverPlugins) {
      return serverPlugins(Arrays.stream(serverPlugins)
          .map(plugin -> new BundleDescriptor.Builder().setGroupId(plugin.getGroupId()).setArtifactId(plugin.getArtifactId())
              .setVersion(plugin.getVersion()).setType(plugin.getType()).setClassifier(plugin.getClassifier().orElse(null))
              .build())
          .toArray(BundleDescriptor[]::new));
    }

    public ContainerConfiguration build() {
      if (containerFolder == null) {
        throw new IllegalStateException("containerFolder must be set");
      }
      return new ContainerConfiguration(containerFolder, serverPlugins);
    }
  }
}
