/*
 * Exercises extension-model loading for a plug-in that DemoPlugin installs into a temporary Maven
 * repository. Before each test, createService wires a real chain: a MuleMavenClient over that
 * repository, DefaultExtensionModelService, DefaultMuleRuntimeExtensionModelProvider with a schema
 * service, and ToolingExtensionModelAdapter with Kryo serialization. The tests cover a plug-in
 * with no loader and an unknown loader id. They also check the generated schema, a model stored on
 * disk and read back by a second cache, and loading through a plug-in class loader. The last test
 * checks how a configuration converts to its DTO.
 */
package org.mule.tooling.client.internal;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptySet;
import static java.util.Collections.singletonList;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.maven.client.internal.MuleMavenClient;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterRole;
import org.mule.runtime.extension.api.model.config.ImmutableConfigurationModel;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactPluginDescriptor;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterGroupModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterModel;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.extension.model.config.ConfigurationModel;
import org.mule.tooling.client.internal.serialization.KryoServerSerializer;
import org.mule.tooling.client.internal.utils.JarUtils;
import org.mule.tooling.client.internal.utils.SchemaGetterUtils;

/**
 * The rules the loading of a plug-in's extension model rests on: which plug-ins are extensions, by which loader, what
 * schema is made for them, and what of a configuration the DTO leaves out.
 */
class ExtensionModelLoadingTest {

  /**
   * Serves both as the local Maven repository and as the working folder of the resources registry;
   * JUnit gives each test a new one.
   */
  @TempDir
  Path repository;

  private ToolingExtensionModelAdapter service;

  @BeforeEach
  void createService() {
    // Resolves artifacts only from the temporary repository, so each test sees just the plug-in it
    // installed.
    MuleMavenClient mavenClient =
        new MuleMavenClient(MavenConfiguration.newMavenConfigurationBuilder().localMavenRepositoryLocation(repository.toFile()).build());
    DefaultExtensionModelService loading =
        new DefaultExtensionModelService(new MuleArtifactResourcesRegistry(mavenClient, repository.toFile()));
    // The adapter returns the tooling API's ExtensionModel, so the assertions work on tooling
    // types, not runtime ones.
    service = new ToolingExtensionModelAdapter(new DefaultMuleRuntimeExtensionModelProvider(mavenClient, loading,
                                                                                            new DefaultSchemaService(new SchemaGetterUtils(new JarUtils()))),
                                               new KryoServerSerializer(), Optional.empty());
  }

  @Test
  void aPlugInWhoseDescriptorNamesNoLoaderIsNoExtension() throws Exception {
    // With null in place of the loader JSON the other tests pass, loading gives an empty Optional
    // instead of throwing.
    DemoPlugin.install(repository, null);

    assertFalse(service.loadExtensionModel(DemoPlugin.COORDINATES).isPresent());
  }

  @Test
  void aLoaderTheRuntimeDoesNotHaveIsRefused() throws Exception {
    // An unknown loader id makes loading throw ToolingException rather than return empty, and the
    // message quotes the id.
    DemoPlugin.install(repository, "{\"id\": \"xml-sdk\", \"attributes\": {}}");

    ToolingException refusal = assertThrows(ToolingException.class, () -> service.loadExtensionModel(DemoPlugin.COORDINATES));
    assertThat(refusal.getMessage(), containsString("'xml-sdk' does not match"));
  }

  @Test
  void theSchemaIsMadeFromTheExtensionModel() throws Exception {
    // javaLoader() supplies the loader descriptor the remaining tests rely on to get a real model.
    DemoPlugin.install(repository, DemoPlugin.javaLoader());

    // get() fails the test if no schema is produced.
    String schema = service.loadExtensionSchema(DemoPlugin.COORDINATES).get();

    // The target namespace is built around the prefix demo. The operation greet becomes an
    // element, and its parameters become attributes: name is required, greeting optional.
    assertThat(schema, containsString("targetNamespace=\"http://www.garletia.org/schema/mule/demo\""));
    assertThat(schema, containsString("<xs:element name=\"greet\">"));
    assertThat(schema, containsString("<xs:attribute name=\"name\" type=\"xs:string\" use=\"required\"/>"));
    assertThat(schema, containsString("<xs:attribute name=\"greeting\" type=\"xs:string\" use=\"optional\"/>"));
  }

  @Test
  void aModelKeptOnDiskIsReadBackWholeByTheNextStart() throws Exception {
    DemoPlugin.install(repository, DemoPlugin.javaLoader());
    MuleMavenClient mavenClient =
        new MuleMavenClient(MavenConfiguration.newMavenConfigurationBuilder().localMavenRepositoryLocation(repository.toFile()).build());
    // The same property ExtensionModelServiceCache reads; pointing it under the repository keeps
    // the store inside the temporary folder.
    String diskStore = "tooling.client.ExtensionModelServiceCache.diskStore.path";
    System.setProperty(diskStore, repository.resolve("cache").toString());
    // The finally block clears the property even when an assertion fails, so it does not leak into
    // other tests.
    try {
      InternalExtensionModelService loading =
          new DefaultExtensionModelService(new MuleArtifactResourcesRegistry(mavenClient, repository.toFile()));
      // The first pass loads the model for real with its own cache, which is then disposed.
      loadThroughCache(mavenClient, loading);
      InternalExtensionModelService noLoading = mock(InternalExtensionModelService.class);
      // Any call to this loader throws, so a second pass that reached it would fail instead of
      // quietly reloading.
      when(noLoading.loadExtensionData(any(BundleDescriptor.class))).thenThrow(new AssertionError("loaded again"));

      // A new cache instance must answer from the disk store alone.
      ExtensionModel demo = loadThroughCache(mavenClient, noLoading);

      // The prefix, the minimum version, and the name and default value of the first operation's
      // second parameter show that the whole model came back, not just its name.
      assertEquals("demo", demo.getXmlDslModel().getPrefix());
      assertEquals("4.3.0", demo.getMinMuleVersion());
      List<org.mule.tooling.client.api.extension.model.parameter.ParameterModel> parameters =
          demo.getOperationModels().get(0).getAllParameterModels();
      assertEquals("greeting", parameters.get(1).getName());
      assertEquals("Hello", parameters.get(1).getDefaultValue());
    } finally {
      System.clearProperty(diskStore);
    }
  }

  @Test
  void thePlugInsOfAnArtifactGiveTheirModelsFromTheirClassLoaders() throws Exception {
    // The returned jar is read by the plug-in descriptor loader below.
    File jar = DemoPlugin.install(repository, DemoPlugin.javaLoader());
    MuleMavenClient mavenClient =
        new MuleMavenClient(MavenConfiguration.newMavenConfigurationBuilder().localMavenRepositoryLocation(repository.toFile()).build());
    MuleArtifactResourcesRegistry registry = new MuleArtifactResourcesRegistry(mavenClient, repository.toFile());
    // The descriptor read from the jar gives the plug-in's name and its class-loader URLs.
    ArtifactPluginDescriptor descriptor = registry.getArtifactPluginDescriptorLoader().load(jar);
    ExtensionModelServiceCache cache = new ExtensionModelServiceCache("4.6.0");
    // try-with-resources closes the class loader; its parent is the test's class loader, so
    // classes absent from the plug-in URLs are found through delegation.
    try (URLClassLoader classLoader = new URLClassLoader(descriptor.getClassLoaderConfiguration().getUrls(), getClass().getClassLoader())) {
      // Only these three methods are overridden, so any other methods of ArtifactClassLoader must
      // be interface defaults.
      ArtifactClassLoader plugin = new ArtifactClassLoader() {

        @Override
        public String getArtifactId() {
          return descriptor.getName();
        }

        @Override
        public ClassLoader getClassLoader() {
          return classLoader;
        }

        @Override
        public ArtifactPluginDescriptor getArtifactDescriptor() {
          return descriptor;
        }
      };

      // One plug-in class loader goes in, and exactly one model, whose first operation is greet,
      // is expected back.
      Set<org.mule.runtime.api.meta.model.ExtensionModel> models =
          new CachedExtensionModelService(mavenClient, cache, new DefaultExtensionModelService(registry),
                                          new DefaultSchemaService(new SchemaGetterUtils(new JarUtils())))
              .loadExtensionModels(singletonList(plugin));

      assertEquals(1, models.size());
      assertEquals("greet", models.iterator().next().getOperationModels().get(0).getName());
    } finally {
      // dispose() runs even when loading or closing the class loader fails.
      cache.dispose();
    }
  }

  /**
   * Builds a fresh cache and adapter around the given loader, loads the demo model once and
   * disposes the cache; two calls act as two starts that share only the disk store.
   */
  private static ExtensionModel loadThroughCache(MuleMavenClient mavenClient, InternalExtensionModelService loading) {
    ExtensionModelServiceCache cache = new ExtensionModelServiceCache("4.6.0");
    try {
      return new ToolingExtensionModelAdapter(new CachedExtensionModelService(mavenClient, cache, loading,
                                                                              new DefaultSchemaService(new SchemaGetterUtils(new JarUtils()))),
                                              new KryoServerSerializer(), Optional.empty())
          .loadExtensionModel(DemoPlugin.COORDINATES).get();
    } finally {
      cache.dispose();
    }
  }

  @Test
  void theNameOfAConfigurationIsNoParameterOfItsDTO() {
    // The seventh constructor argument flags name as the component id and leaves host unflagged.
    ParameterModel name = parameter("name", true);
    ParameterModel host = parameter("host", false);
    // One configuration with a single default group that holds both parameters.
    ImmutableConfigurationModel config =
        new ImmutableConfigurationModel("config", "", singletonList(new ImmutableParameterGroupModel(ParameterGroupModel.DEFAULT_GROUP_NAME, "",
                                                                                                    asList(name, host),
                                                                                                    emptyList(), false, null, null,
                                                                                                    emptySet())),
                                        emptyList(), emptyList(), emptyList(), emptySet(), null, null, emptySet(), null);

    // The function passed in gives an empty Optional for every parameter.
    ConfigurationModel dto = ExtensionModelPartsFactory.toConfigurationModelDTO(config, parameter -> Optional.empty());

    // The DTO's group keeps only host, because the component-id parameter is dropped, so the count
    // falls from 2 to 1.
    assertEquals(1, dto.getParameterGroupModels().get(0).getParameterModels().size());
    assertEquals("host", dto.getParameterGroupModels().get(0).getParameterModels().get(0).getName());
  }

  private static ParameterModel parameter(String name, boolean componentId) {
    return new ImmutableParameterModel(name, "", null, false, true, false, componentId, ExpressionSupport.NOT_SUPPORTED, null,
                                       ParameterRole.BEHAVIOUR, null, null, null, null, emptyList(), emptySet(), null);
  }
}
