// Stand-in for outside code: org.mule.runtime.module.embedded.api.dependencies.MuleDependenciesResolver, with the members its callers use.
package org.mule.runtime.module.embedded.api.dependencies;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.runtime.module.embedded.api.Product;

/**
 * Resolves the groups of bundles of a runtime version: its libraries, services, server plug-ins and optional libraries. Each
 * group but the server plug-ins is listed by a bom of the product ({@link Product#bomArtifactId(String)}). With a container
 * folder, each resolved file is also copied into the group's folder of the container.
 */
public class MuleDependenciesResolver {

  private final Product product;
  private final String muleVersion;
  private final List<BundleDescriptor> serverPlugins;
  private final DependencyResolver dependencyResolver;
  private final File containerFolder;
  private final boolean overwrite;

  private MuleDependenciesResolver(Product product, String muleVersion, List<BundleDescriptor> serverPlugins,
                                   DependencyResolver dependencyResolver, File containerFolder, boolean overwrite) {
    this.product = product;
    this.muleVersion = muleVersion;
    this.serverPlugins = serverPlugins;
    this.dependencyResolver = dependencyResolver;
    this.containerFolder = containerFolder;
    this.overwrite = overwrite;
  }

  public static MuleDependenciesResolver getMuleDependenciesResolver(Product product, String muleVersion,
                                                                     List<BundleDescriptor> serverPlugins,
                                                                     DependencyResolver dependencyResolver,
                                                                     File containerFolder, boolean overwrite) {
    return new MuleDependenciesResolver(product, muleVersion, serverPlugins, dependencyResolver, containerFolder, overwrite);
  }

  public List<URL> resolveMuleLibs() {
    return resolveBom("libs", "lib");
  }

  public List<URL> resolveMuleServices() {
    return resolveBom("services", "services");
  }

  public List<URL> resolveOptLibs() {
    return resolveBom("opt-libs", "lib/opt");
  }

  public List<URL> resolveServerPlugins() {
    List<URL> urls = new ArrayList<>();
    for (BundleDescriptor serverPlugin : serverPlugins) {
      urls.add(place(dependencyResolver.resolveBundleDescriptor(serverPlugin), "server-plugins"));
    }
    return urls;
  }

  private List<URL> resolveBom(String group, String folder) {
    BundleDescriptor bom = new BundleDescriptor.Builder().setGroupId(product.getGroupId())
        .setArtifactId(product.bomArtifactId(group)).setVersion(muleVersion).setType("pom").build();
    List<URL> urls = new ArrayList<>();
    for (BundleDependency dependency : dependencyResolver.resolveBundleDescriptorDependencies(bom)) {
      urls.add(place(dependency, folder));
    }
    return urls;
  }

  private URL place(BundleDependency dependency, String folder) {
    if (dependency == null || dependency.getBundleUri() == null) {
      throw new IllegalStateException("Could not resolve " + (dependency == null ? "a bundle" : dependency.getDescriptor())
          + " of " + product + " " + muleVersion);
    }
    File file = Paths.get(dependency.getBundleUri()).toFile();
    try {
      if (containerFolder != null) {
        File target = new File(new File(containerFolder, folder), file.getName());
        if (overwrite || !target.exists()) {
          Files.createDirectories(target.getParentFile().toPath());
          Files.copy(file.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        file = target;
      }
      return file.toURI().toURL();
    } catch (MalformedURLException e) {
      throw new IllegalStateException(e);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
