/*
 * Drives DefaultDslSyntaxResolverService with a mocked Maven client and a mocked extension model
 * provider. One plug-in descriptor resolves to a single bundle mock, and its extension model is
 * built in code. The factory made for that request creates a resolver for the extension named
 * demo, and the test asks the resolver for the element of an operation mock named listObjects. The
 * expected element name comes from the operation name; the prefix and namespace are the ones in
 * the extension's XmlDslModel. The test also expects the operation to need a config and to be
 * barred from top-level declaration.
 */
package org.mule.tooling.client.internal.dsl;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptySet;
import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.mule.maven.client.api.MavenClient;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.runtime.api.meta.Category;
import org.mule.runtime.api.meta.model.ComponentVisibility;
import org.mule.runtime.api.meta.model.XmlDslModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.api.meta.model.operation.ExecutionType;
import org.mule.runtime.extension.api.model.ImmutableExtensionModel;
import org.mule.runtime.extension.api.model.config.ImmutableConfigurationModel;
import org.mule.runtime.extension.api.model.operation.ImmutableOperationModel;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.artifact.dsl.request.DslSyntaxResolverFactoryRequest;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.extension.model.operation.OperationModel;
import org.mule.tooling.client.internal.MuleRuntimeExtensionModelProvider;

/**
 * The DSL of the components of a plug-in, as the API side asks for it: the plug-in is resolved with Maven, its extension
 * model loaded, and each component's element found in the extension's namespace.
 */
class DslSyntaxResolutionTest {

  @Test
  void resolvesTheElementOfAnOperationOfAPlugin() {
    MavenClient mavenClient = mock(MavenClient.class);
    BundleDependency plugin = mock(BundleDependency.class);
    // Any descriptor list resolves to this one bundle, so the descriptor's coordinates below are
    // not matched against anything.
    when(mavenClient.resolvePluginBundleDescriptorsDependencies(anyList())).thenReturn(singletonList(plugin));
    MuleRuntimeExtensionModelProvider provider = mock(MuleRuntimeExtensionModelProvider.class);
    // With no runtime extension models, demo is the only model supplied, returned for any bundle.
    when(provider.getRuntimeExtensionModels()).thenReturn(emptyList());
    when(provider.getExtensionModel(any(BundleDependency.class))).thenReturn(Optional.of(demoExtension()));
    DefaultDslSyntaxResolverService service = new DefaultDslSyntaxResolverService(new DslSyntaxServiceCache(), mavenClient, provider);

    ArtifactDescriptor descriptor = ArtifactDescriptor.newBuilder().withGroupId("org.example").withArtifactId("demo-connector")
        .withVersion("1.0.0").withClassifier("mule-plugin").build();
    // The API-side ExtensionModel carries only the name demo; the resolver is expected to reach
    // the full model by that name.
    DslSyntaxResolver resolver = service.getDslSyntaxResolverFactory(new DslSyntaxResolverFactoryRequest(asList(descriptor)))
        .createDslResolver(new ExtensionModel("demo"));
    // Only getName is stubbed; the expected element name, list-objects, is listObjects split at
    // its capital letter, lower-cased and joined with a hyphen.
    OperationModel listObjects = mock(OperationModel.class);
    when(listObjects.getName()).thenReturn("listObjects");
    DslElementSyntax syntax = resolver.resolve(listObjects);

    assertEquals(asList("list-objects", "demo", "http://www.example.org/schema/demo"),
                 asList(syntax.getElementName(), syntax.getPrefix(), syntax.getNamespace()));
    // An operation of this extension is expected to need a config and to be disallowed at the top
    // level.
    assertTrue(syntax.requiresConfig());
    assertFalse(syntax.supportsTopLevelDeclaration());
  }

  /**
   * Builds the demo extension with one configuration named config and one blocking, public
   * operation named listObjects. The XmlDslModel supplies prefix demo and the namespace asserted
   * above, and every other collection is empty.
   */
  private static ImmutableExtensionModel demoExtension() {
    ConfigurationModel config = new ImmutableConfigurationModel("config", "", emptyList(), emptyList(), emptyList(), emptyList(),
                                                                emptySet(), null, null, emptySet(), null);
    ImmutableOperationModel operation = new ImmutableOperationModel("listObjects", "", emptyList(), emptyList(), null, null, false,
                                                                    ExecutionType.BLOCKING, true, false, false, null, emptySet(),
                                                                    null, ComponentVisibility.PUBLIC, emptySet(), emptySet(), null);
    return new ImmutableExtensionModel("demo", "", "1.0.0", "org.example", Category.COMMUNITY, asList(config), asList(operation),
                                       emptyList(), emptyList(), emptyList(), emptyList(), null,
                                       new XmlDslModel("demo", "http://www.example.org/schema/demo"), emptySet(), emptySet(),
                                       emptySet(), emptySet(), emptySet(), emptySet(), emptySet(), emptySet(), emptySet(),
                                       emptySet(), null);
  }
}
