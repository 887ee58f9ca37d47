// Stand-in for outside code: a plug-in of an artifact: its coordinates and where it lies.
package org.mule.runtime.module.artifact.api.descriptor;

import java.net.URL;
import java.util.Optional;

import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.deployment.model.api.plugin.LoaderDescriber;

public class ArtifactPluginDescriptor implements ArtifactDescriptor {

  private final String groupId;
  private final String artifactId;
  private final String version;
  private final URL location;

  public ArtifactPluginDescriptor(String groupId, String artifactId, String version, URL location) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
    this.location = location;
  }

  public String getName() {
    return artifactId;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getVersion() {
    return version;
  }

  public URL getLocation() {
    return location;
  }

  private BundleDescriptor bundleDescriptor;
  private ClassLoaderConfiguration classLoaderConfiguration;
  private MuleVersion minMuleVersion;
  private LoaderDescriber extensionModelDescriptorProperty;

  /** The one set by the descriptor's loader, or else the plug-in's coordinates. */
  @Override
  public BundleDescriptor getBundleDescriptor() {
    if (bundleDescriptor != null) {
      return bundleDescriptor;
    }
    return new BundleDescriptor.Builder().setGroupId(groupId).setArtifactId(artifactId).setVersion(version)
        .setClassifier("mule-plugin").build();
  }

  public void setBundleDescriptor(BundleDescriptor bundleDescriptor) {
    this.bundleDescriptor = bundleDescriptor;
  }

  /** The one set by the descriptor's loader, or else a class loader made of the plug-in's jar. */
  @Override
  public ClassLoaderConfiguration getClassLoaderConfiguration() {
    if (classLoaderConfiguration != null) {
      return classLoaderConfiguration;
    }
    return new ClassLoaderConfiguration(location == null ? new URL[0] : new URL[] {location});
  }

  public void setClassLoaderConfiguration(ClassLoaderConfiguration classLoaderConfiguration) {
    this.classLoaderConfiguration = classLoaderConfiguration;
  }

  /** The least runtime version the plug-in runs on (null when its descriptor names none). */
  public MuleVersion getMinMuleVersion() {
    return minMuleVersion;
  }

  public void setMinMuleVersion(MuleVersion minMuleVersion) {
    this.minMuleVersion = minMuleVersion;
  }

  /** The loader of the plug-in's extension model, when the plug-in is an extension. */
  public Optional<LoaderDescriber> getExtensionModelDescriptorProperty() {
    return Optional.ofNullable(extensionModelDescriptorProperty);
  }

  public void setExtensionModelDescriptorProperty(LoaderDescriber extensionModelDescriptorProperty) {
    this.extensionModelDescriptorProperty = extensionModelDescriptorProperty;
  }
}
