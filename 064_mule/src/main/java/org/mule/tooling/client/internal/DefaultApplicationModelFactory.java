/*
 * Builds a runtime ApplicationModel from the XML configuration files listed in an application
 * descriptor. Each listed file is fetched through the application class loader and parsed without
 * schema validation. Parsing uses namespace providers built from the given extension models plus
 * those found via SPI, and each result is wrapped as a ConfigFile. The files are then gathered
 * into one ArtifactConfig and handed to the ApplicationModel constructor under the application's
 * context class loader. Placeholder resolution is stubbed out and building definitions are
 * discovered via SPI.
 */
package org.mule.tooling.client.internal;

import com.google.common.collect.ImmutableList;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.mule.runtime.api.component.ConfigurationProperties;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.config.api.XmlConfigurationDocumentLoader;
import org.mule.runtime.config.api.dsl.model.ComponentBuildingDefinitionRegistry;
import org.mule.runtime.config.api.dsl.processor.ArtifactConfig;
import org.mule.runtime.config.api.dsl.processor.ConfigFile;
import org.mule.runtime.config.api.dsl.processor.xml.XmlApplicationParser;
import org.mule.runtime.config.api.dsl.xml.StaticXmlNamespaceInfo;
import org.mule.runtime.config.api.dsl.xml.StaticXmlNamespaceInfoProvider;
import org.mule.runtime.config.internal.dsl.model.ClassLoaderResourceProvider;
import org.mule.runtime.config.internal.model.ApplicationModel;
import org.mule.runtime.config.internal.util.ComponentBuildingDefinitionUtils;
import org.mule.runtime.core.api.registry.ServiceRegistry;
import org.mule.runtime.core.api.registry.SpiServiceRegistry;
import org.mule.runtime.core.api.util.ClassUtils;
import org.mule.runtime.deployment.model.api.application.ApplicationDescriptor;
import org.mule.runtime.dsl.api.xml.XmlNamespaceInfo;
import org.mule.runtime.dsl.api.xml.XmlNamespaceInfoProvider;
import org.mule.tooling.client.api.exception.ToolingException;
import org.w3c.dom.Document;

public class DefaultApplicationModelFactory implements ApplicationModelFactory {

  /**
   * Any failure along the way, including the ToolingException for a missing file, is wrapped in a
   * new ToolingException. Callers therefore see a single exception type and never an empty
   * Optional from this method.
   */
  @Override
  public Optional<ApplicationModel> createApplicationModel(ApplicationDescriptor applicationDescriptor, Set<ExtensionModel> extensionModels, ClassLoader applicationClassLoader) {

    try {
      return Optional.of(loadApplicationModel(applicationDescriptor.getConfigResources().stream()
          .map(configFile -> {
            // Resource names from the descriptor are resolved by the application class loader, not
            // the file system.
            InputStream configAsStream = applicationClassLoader.getResourceAsStream(configFile);
            if (configAsStream == null) {
              throw new ToolingException(String.format("Configuration file '%s' cannot be found on application class loader", configFile));
            }
            // get() throws NoSuchElementException when the parser yields nothing for the root
            // element; that exception is caught below and rewrapped.
            return loadConfigFile(applicationDescriptor, configFile, configAsStream, extensionModels).get();
          }).collect(Collectors.toList()), extensionModels, applicationClassLoader));
    } catch (Exception e) {
      throw new ToolingException("Error while creating application model", e);
    }
  }

  /**
   * The provider list is rebuilt for every file: the static provider for the extension namespaces
   * comes first, followed by the SPI-discovered runtime providers.
   */
  private Optional<ConfigFile> loadConfigFile(ApplicationDescriptor applicationDescriptor, String fileName, InputStream inputStream, Set<ExtensionModel> extensionModels) {
    final List<XmlNamespaceInfoProvider> xmlNamespaceInfoProviders = ImmutableList.<XmlNamespaceInfoProvider>builder()
        .add(createStaticNamespaceInfoProviders(extensionModels))
        .addAll(discoverRuntimeXmlNamespaceInfoProvider())
        .build();

    XmlApplicationParser xmlApplicationParser = new XmlApplicationParser(xmlNamespaceInfoProviders);
    // The non-validating loader is used, so no XSD checks happen at this step.
    Document document = XmlConfigurationDocumentLoader.noValidationDocumentLoader().loadDocument(fileName, inputStream);
    // A parsed root becomes a ConfigFile holding just that one config line, named by the
    // descriptor's matching resource path.
    return xmlApplicationParser.parse(document.getDocumentElement()).map(configLine -> new ConfigFile(relativizeConfigFileName(applicationDescriptor, fileName), Collections.singletonList(configLine)));
  }

  private List<XmlNamespaceInfoProvider> discoverRuntimeXmlNamespaceInfoProvider() {
    ImmutableList.Builder<XmlNamespaceInfoProvider> namespaceInfoProvidersBuilder = ImmutableList.builder();
    // Discovery uses this class's own class loader, not the application's, so only providers
    // visible to the tooling side are found.
    namespaceInfoProvidersBuilder.addAll(new SpiServiceRegistry().lookupProviders(XmlNamespaceInfoProvider.class, getClass().getClassLoader()));
    return namespaceInfoProvidersBuilder.build();
  }

  /**
   * Pairs each extension's XML DSL namespace with its prefix so the parser can recognise elements
   * from those extensions.
   */
  private XmlNamespaceInfoProvider createStaticNamespaceInfoProviders(Set<ExtensionModel> extensionModels) {
    List<XmlNamespaceInfo> extensionNamespaces =
        extensionModels.stream().map(ext -> new StaticXmlNamespaceInfo(ext.getXmlDslModel().getNamespace(), ext.getXmlDslModel().getPrefix())).collect(org.mule.runtime.api.util.collection.Collectors.toImmutableList());
    return new StaticXmlNamespaceInfoProvider(extensionNamespaces);
  }

  private String relativizeConfigFileName(ApplicationDescriptor applicationDescriptor, String fileName) {
    if (fileName == null) {
      return null;
    }
    // Returns the first descriptor resource whose name ends with fileName, or null. Since fileName
    // comes from that same list it normally matches itself, but an earlier entry with the same
    // suffix wins. For example, with resources ["a/mule.xml", "mule.xml"] and fileName "mule.xml",
    // the result is "a/mule.xml".
    return applicationDescriptor.getConfigResources().stream().filter(relativeConfigFileName -> relativeConfigFileName.endsWith(fileName)).findFirst().orElse(null);
  }

  private ApplicationModel loadApplicationModel(List<ConfigFile> configFiles, Set<ExtensionModel> extensionModels, ClassLoader applicationClassLoader) throws Exception {
    final ArtifactConfig.Builder builder = new ArtifactConfig.Builder();

    // With no files the builder is still built, giving an ArtifactConfig with no config files.
    if (!configFiles.isEmpty()) {
      configFiles.forEach(configFile -> {
        builder.addConfigFile(configFile);
      });
    }

    ArtifactConfig artifactConfig = builder.build();
    // The model is constructed with the application class loader as the thread context class
    // loader, so classes and resources it resolves come from the application.
    return ClassUtils.withContextClassLoader(applicationClassLoader, () -> {
      // Placeholders resolve through EmptyConfigurationProperties, building definitions come from
      // a freshly created registry, and resources are read through the application class loader.
      ApplicationModel applicationModel = new ApplicationModel
          (
              artifactConfig,
              null,
              extensionModels,
              Collections.emptyMap(),
              Optional.of(new EmptyConfigurationProperties()),
              Optional.of(createComponentBuildingDefinitionRegistry()),
              false,
              new ClassLoaderResourceProvider(applicationClassLoader)
          );
      return applicationModel;
    });
  }

  /**
   * Creates a new registry on each call and fills it with the definitions of every
   * ComponentBuildingDefinitionProvider found via SPI on this class's class loader.
   */
  private static ComponentBuildingDefinitionRegistry createComponentBuildingDefinitionRegistry() {
    ServiceRegistry serviceRegistry = new SpiServiceRegistry();
    ComponentBuildingDefinitionRegistry componentBuildingDefinitionRegistry = new ComponentBuildingDefinitionRegistry();
    ComponentBuildingDefinitionUtils.registerComponentBuildingDefinitions(serviceRegistry, DefaultApplicationModelFactory.class.getClassLoader(),
        componentBuildingDefinitionRegistry, Optional.empty(),
        (componentBuildingDefinitionProvider -> componentBuildingDefinitionProvider.getComponentBuildingDefinitions()));
    return componentBuildingDefinitionRegistry;
  }

  /**
   * Answers every key, whatever it is: generic and string lookups give an empty string and boolean
   * lookups give false, so no lookup ever comes back empty.
   */
  private class EmptyConfigurationProperties implements ConfigurationProperties {

    @Override
    public <T> Optional<T> resolveProperty(String s) {
      // ensure strings are not null
      return (Optional<T>) Optional.of("");
    }

    @Override
    public Optional<Boolean> resolveBooleanProperty(String s) {
      return Optional.of(false);
    }

    @Override
    public Optional<String> resolveStringProperty(String s) {
      return Optional.of("");
    }
  }
}
