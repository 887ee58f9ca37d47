// Stand-in for outside code: describes an application or domain: its name, folder, plug-ins and own class path.
package org.mule.runtime.module.artifact.api.descriptor;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DeployableArtifactDescriptor implements ArtifactDescriptor {

  private final String name;
  private final File rootFolder;
  private final Set<ArtifactPluginDescriptor> plugins;
  private final List<URL> classPath;

  public DeployableArtifactDescriptor(String name, File rootFolder, Set<ArtifactPluginDescriptor> plugins,
                                      List<URL> classPath) {
    this.name = name;
    this.rootFolder = rootFolder;
    this.plugins = Collections.unmodifiableSet(new LinkedHashSet<>(plugins));
    this.classPath = Collections.unmodifiableList(new ArrayList<>(classPath));
  }

  public String getName() {
    return name;
  }

  public File getRootFolder() {
    return rootFolder;
  }

  public Set<ArtifactPluginDescriptor> getPlugins() {
    return plugins;
  }

  public List<URL> getClassPath() {
    return classPath;
  }

  /** The artifact's coordinates: those of a deployed artifact are its name alone. */
  @Override
  public BundleDescriptor getBundleDescriptor() {
    return new BundleDescriptor.Builder().setArtifactId(name).build();
  }

  /** Its class loader is made of its own class path. */
  @Override
  public ClassLoaderConfiguration getClassLoaderConfiguration() {
    return new ClassLoaderConfiguration(classPath.toArray(new URL[0]));
  }
}
