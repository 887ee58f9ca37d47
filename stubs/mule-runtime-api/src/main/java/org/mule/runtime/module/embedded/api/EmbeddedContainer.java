// Stand-in for outside code: org.mule.runtime.module.embedded.api.EmbeddedContainer, with the members its callers use.
package org.mule.runtime.module.embedded.api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.mule.maven.client.api.MavenClient;
import org.mule.maven.client.api.MavenClientProvider;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.runtime.module.embedded.api.dependencies.DependencyResolver;
import org.mule.runtime.module.embedded.api.dependencies.MuleDependenciesResolver;
import org.mule.runtime.module.embedded.internal.classloading.JdkOnlyClassLoaderFactory;

/**
 * A runtime of a product and version run inside this process: starting it resolves its bundles with the Maven configuration
 * (through the {@link MavenClientProvider} found on this class path), lays them out in the container folder (lib, services,
 * server-plugins, lib/opt, conf/log4j2.xml) and opens the container's class loader over its libraries; stopping closes it.
 */
public class EmbeddedContainer {

  private final Product product;
  private final String muleVersion;
  private final ContainerConfiguration containerConfiguration;
  private final MavenConfiguration mavenConfiguration;
  private final URI log4jConfigurationFile;
  private URLClassLoader containerClassLoader;

  private EmbeddedContainer(EmbeddedContainerBuilder builder) {
    this.product = builder.product;
    this.muleVersion = builder.muleVersion;
    this.containerConfiguration = builder.containerConfiguration;
    this.mavenConfiguration = builder.mavenConfiguration;
    this.log4jConfigurationFile = builder.log4jConfigurationFile;
  }

  public static EmbeddedContainerBuilder builder() {
    return new EmbeddedContainerBuilder();
  }

  /**
   * Unlike the public EmbeddedContainer, whose start boots the runtime so applications can be
   * deployed to it, this stub boots nothing: it only resolves and copies the bundles and opens a
   * class loader over the libraries.
   */
  public synchronized void start() {
    if (containerClassLoader != null) {
      throw new IllegalStateException("The container is already started");
    }
    MavenClient mavenClient =
        MavenClientProvider.discoverProvider(EmbeddedContainer.class.getClassLoader()).createMavenClient(mavenConfiguration);
    File containerFolder = containerConfiguration.getContainerFolder();
    MuleDependenciesResolver resolver = MuleDependenciesResolver
        .getMuleDependenciesResolver(product, muleVersion, containerConfiguration.getServerPlugins(), new DependencyResolver() {

          @Override
          public List<BundleDependency> resolveBundleDescriptorDependencies(BundleDescriptor descriptor) {
            return mavenClient.resolveBundleDescriptorDependencies(false, descriptor);
          }

          @Override
          public BundleDependency resolveBundleDescriptor(BundleDescriptor descriptor) {
            return mavenClient.resolveBundleDescriptor(descriptor);
          }
        }, containerFolder, true);
    List<URL> classPath = new ArrayList<>(resolver.resolveMuleLibs());
    resolver.resolveMuleServices();
    resolver.resolveServerPlugins();
    classPath.addAll(resolver.resolveOptLibs());
    if (log4jConfigurationFile != null) {
      try (InputStream log4jConfiguration = log4jConfigurationFile.toURL().openStream()) {
        File conf = new File(containerFolder, "conf");
        Files.createDirectories(conf.toPath());
        Files.copy(log4jConfiguration, new File(conf, "log4j2.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    containerClassLoader = new URLClassLoader(classPath.toArray(new URL[0]), JdkOnlyClassLoaderFactory.create());
  }

  /**
   * Here stopping only closes that class loader and clears the field, so start can run again;
   * unlike the public container, no runtime is shut down.
   */
  public synchronized void stop() {
    if (containerClassLoader == null) {
      return;
    }
    try {
      containerClassLoader.close();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    } finally {
      containerClassLoader = null;
    }
  }

  public static class EmbeddedContainerBuilder {

    private Product product = Product.MULE;
    private String muleVersion;
    private ContainerConfiguration containerConfiguration;
    private MavenConfiguration mavenConfiguration;
    private URI log4jConfigurationFile;

    public EmbeddedContainerBuilder product(Product product) {
      this.product = product;
      return this;
    }

    public EmbeddedContainerBuilder muleVersion(String muleVersion) {
      this.muleVersion = muleVersion;
      return this;
    }

    public EmbeddedContainerBuilder containerConfiguration(ContainerConfiguration containerConfiguration) {
      this.containerConfiguration = containerConfiguration;
      return this;
    }

    public EmbeddedContainerBuilder mavenConfiguration(MavenConfiguration mavenConfiguration) {
      this.mavenConfiguration = mavenConfiguration;
      return this;
    }

    public EmbeddedContainerBuilder log4jConfigurationFile(URI log4jConfigurationFile) {
      this.log4jConfigurationFile = log4jConfigurationFile;
      return this;
    }

    public EmbeddedContainer build() {
      if (muleVersion == null || containerConfiguration == null || mavenConfiguration == null) {
        throw new IllegalStateException("muleVersion, containerConfiguration and mavenConfiguration must be set");
      }
      return new EmbeddedContainer(this);
    }
  }
}
