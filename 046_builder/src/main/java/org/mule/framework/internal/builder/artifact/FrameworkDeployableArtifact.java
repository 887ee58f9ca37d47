/*
 * Holds an application's or domain's class loader, folders, configuration file list and deployment
 * properties, all fixed at construction. Extension models and a context are set later through
 * setUp. The configuration file list is read from disk once, in the constructor, so seeing file
 * changes takes a newly built artifact. Until setUp runs, getExtensionModels returns null and
 * getMuleContext is empty.
 */
package org.mule.framework.internal.builder.artifact;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.runtime.api.artifact.ArtifactType;
import org.mule.runtime.api.component.ConfigurationProperties;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.core.api.MuleContext;
import org.mule.runtime.module.artifact.api.classloader.MuleDeployableArtifactClassLoader;
import org.mule.runtime.module.extension.api.runtime.config.ExtensionDesignTimeResolversFactory;

/**
 * An application or domain as a framework holds it: its class loader, its configuration files,
 * its deployment properties and, once set up, its extension models and context.
 */
public class FrameworkDeployableArtifact {

  private final ArtifactType artifactType;
  private final MuleDeployableArtifactClassLoader classLoader;
  private final Optional<Path> workingDirectory;
  private final Optional<Path> configsFolder;
  /**
   * Listed once, in the constructor. It is empty when there is no configurations folder or the
   * path is not a directory.
   */
  private final List<Path> configs;
  private final Map<String, String> deploymentProperties;
  private final boolean createConfigurations;
  /**
   * Null until one of the setUp overloads runs; a later setUp call replaces the models set by an
   * earlier one.
   */
  private Set<ExtensionModel> extensionModels;
  /**
   * Set only by the context overload of setUp, so an artifact set up for static analysis keeps
   * this null.
   */
  private MuleContext muleContext;

  public FrameworkDeployableArtifact(ArtifactType artifactType, MuleDeployableArtifactClassLoader classLoader,
                                     Optional<Path> workingDirectory, Optional<Path> configsFolder,
                                     Map<String, String> deploymentProperties, boolean createConfigurations) {
    this.artifactType = artifactType;
    this.classLoader = classLoader;
    this.workingDirectory = workingDirectory;
    this.configsFolder = configsFolder;
    this.configs = configsFolder.map(FrameworkDeployableArtifact::findConfigs).orElse(Collections.emptyList());
    this.deploymentProperties = deploymentProperties;
    this.createConfigurations = createConfigurations;
  }

  /**
   * The Mule configuration files (*.xml) directly in the folder, in name order; none when the
   * folder does not exist.
   */
  private static List<Path> findConfigs(Path folder) {
    // A missing path or a regular file gives an empty list rather than an exception from
    // Files.list.
    if (!Files.isDirectory(folder)) {
      return Collections.emptyList();
    }
    try (Stream<Path> files = Files.list(folder)) {
      // Only direct children are listed and the suffix match is case-sensitive. Sorting uses Path
      // order: for a.xml, B.xml and c.txt on a Unix file system, the result is B.xml, a.xml.
      return files.filter(file -> file.getFileName().toString().endsWith(".xml")).sorted().collect(Collectors.toList());
    } catch (IOException e) {
      // An I/O failure while listing surfaces as UncheckedIOException from the constructor.
      throw new UncheckedIOException(e);
    }
  }

  /**
   * For static analysis: the artifact with its extension models and no context.
   */
  public void setUp(Set<ExtensionModel> extensionModels) {
    this.extensionModels = extensionModels;
  }

  public void setUp(MuleContext muleContext, ExtensionDesignTimeResolversFactory extensionDesignTimeResolversFactory,
                    ExpressionLanguageMetadataService expressionLanguageMetadataService,
                    Set<ExtensionModel> extensionModels) {
    setUp(extensionModels);
    this.muleContext = muleContext;
  }

  /**
   * Deployment properties first, then system properties.
   */
  public ConfigurationProperties getConfigurationProperties() {
    // A deployment property shadows a system property with the same key, and a key mapped to null
    // counts as absent. With deployment {env=dev} and system env=prod, the result is dev. Without
    // the deployment entry it is prod, and with neither it is empty.
    return property -> Optional.ofNullable(deploymentProperties.get(property))
        .map(Optional::of).orElseGet(() -> Optional.ofNullable(System.getProperty(property)));
  }

  public ArtifactType getArtifactType() {
    return artifactType;
  }

  public MuleDeployableArtifactClassLoader getClassLoader() {
    return classLoader;
  }

  public Optional<Path> getWorkingDirectory() {
    return workingDirectory;
  }

  public Optional<Path> getConfigsFolder() {
    return configsFolder;
  }

  public List<Path> getConfigs() {
    return configs;
  }

  public Map<String, String> getDeploymentProperties() {
    return deploymentProperties;
  }

  public boolean isCreateConfigurations() {
    return createConfigurations;
  }

  public Set<ExtensionModel> getExtensionModels() {
    return extensionModels;
  }

  public Optional<MuleContext> getMuleContext() {
    return Optional.ofNullable(muleContext);
  }
}
