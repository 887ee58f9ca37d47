/*
 * Checks that ServiceDelegatingDslSyntaxResolver passes each resolve and getSubTypes call to a
 * mocked DefaultDslSyntaxResolverService and returns the delegate's result unchanged. Each call
 * adds the tooling model and the one-descriptor list given at construction. It also drives
 * invokeMethod, the string-based entry point that selects a method by its name and parameter type
 * names, turns string arguments into objects through the mocked Serializer and serializes the
 * result. dispose, called directly or by name, must reach the delegate's invalidate.
 */
package org.mule.tooling.client.internal.dsl;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.extension.model.config.ConfigurationModel;
import org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel;
import org.mule.tooling.client.api.extension.model.construct.ConstructModel;
import org.mule.tooling.client.api.extension.model.operation.OperationModel;
import org.mule.tooling.client.api.extension.model.source.SourceModel;
import org.mule.tooling.client.internal.serialization.Serializer;

public class ServiceDelegatingDslSyntaxResolverTest {

  @Mock
  private DefaultDslSyntaxResolverService delegate;

  @Mock
  private ExtensionModel toolingModel;

  @Mock
  private ArtifactDescriptor artifactDescriptor;

  @Mock
  private Serializer serializer;

  @Mock
  private ConfigurationModel configurationModel;

  @Mock
  private ConnectionProviderModel connectionProviderModel;

  @Mock
  private ConstructModel constructModel;

  @Mock
  private OperationModel operationModel;

  @Mock
  private SourceModel sourceModel;

  @Mock
  private MetadataType metadataType;

  @Mock
  private ObjectType objectType;

  @Mock
  private DslElementSyntax dslElementSyntax;

  @Mock
  private Set<ObjectType> objectTypes;

  private ServiceDelegatingDslSyntaxResolver resolver;

  @Before
  public void setUp() {
    // Plain JUnit runs this class, so openMocks is what fills the @Mock fields; it has to come
    // before the constructor call, which would otherwise capture null collaborators.
    MockitoAnnotations.openMocks(this);
    resolver = new ServiceDelegatingDslSyntaxResolver(delegate, toolingModel, Collections.singletonList(artifactDescriptor),
                                                      serializer);
  }

  @Test
  public void testResolveConfigurationModel() {
    // The stub is given a new singleton list rather than the one built in setUp; Mockito compares
    // arguments with equals and lists compare element by element, so it still matches as long as
    // the resolver passes the same descriptor.
    when(delegate.resolve(configurationModel, toolingModel, Collections.singletonList(artifactDescriptor)))
        .thenReturn(dslElementSyntax);

    assertEquals(dslElementSyntax, resolver.resolve(configurationModel));
  }

  @Test
  public void testResolveConnectionProviderModel() {
    when(delegate.resolve(connectionProviderModel, toolingModel, Collections.singletonList(artifactDescriptor)))
        .thenReturn(dslElementSyntax);

    assertEquals(dslElementSyntax, resolver.resolve(connectionProviderModel));
  }

  @Test
  public void testResolveConstructModel() {
    when(delegate.resolve(constructModel, toolingModel, Collections.singletonList(artifactDescriptor)))
        .thenReturn(dslElementSyntax);

    assertEquals(dslElementSyntax, resolver.resolve(constructModel));
  }

  @Test
  public void testResolveOperationModel() {
    when(delegate.resolve(operationModel, toolingModel, Collections.singletonList(artifactDescriptor)))
        .thenReturn(dslElementSyntax);

    assertEquals(dslElementSyntax, resolver.resolve(operationModel));
  }

  @Test
  public void testResolveSourceModel() {
    when(delegate.resolve(sourceModel, toolingModel, Collections.singletonList(artifactDescriptor)))
        .thenReturn(dslElementSyntax);

    assertEquals(dslElementSyntax, resolver.resolve(sourceModel));
  }

  @Test
  public void testResolveMetadataType() {
    // Resolving a MetadataType yields an Optional, so both the stub and the assertion use
    // Optional.of the same syntax mock.
    when(delegate.resolve(metadataType, toolingModel, Collections.singletonList(artifactDescriptor)))
        .thenReturn(Optional.of(dslElementSyntax));

    assertEquals(Optional.of(dslElementSyntax), resolver.resolve(metadataType));
  }

  @Test
  public void testGetSubTypes() {
    when(delegate.getSubTypes(objectType, Collections.singletonList(artifactDescriptor))).thenReturn(objectTypes);

    assertEquals(objectTypes, resolver.getSubTypes(objectType));
  }

  @Test
  public void testDispose() {
    resolver.dispose();

    // times(1) requires exactly one invalidation, with the construction-time descriptors and
    // tooling model, for a single dispose.
    verify(delegate, times(1)).invalidate(Collections.singletonList(artifactDescriptor), toolingModel);
  }

  @Test
  public void testInvokeMethod_ResolveConfigurationModel() {
    // Traces the invokeMethod path: the string "input" deserializes to the configuration model,
    // the delegate resolves that to dslElementSyntax, and serializing it gives "serialized", which
    // must be the returned value.
    when(serializer.deserialize("input")).thenReturn(configurationModel);
    when(delegate.resolve(configurationModel, toolingModel, Collections.singletonList(artifactDescriptor)))
        .thenReturn(dslElementSyntax);
    when(serializer.serialize(dslElementSyntax)).thenReturn("serialized");

    Object result =
        resolver.invokeMethod("resolve", new String[] {ConfigurationModel.class.getName()}, new String[] {"input"});

    assertEquals("serialized", result);
  }

  /**
   * One parameter type name with no argument strings is expected to raise IllegalStateException,
   * distinct from the IllegalArgumentException expected when no method matches.
   */
  @Test(expected = IllegalStateException.class)
  public void testInvokeMethod_WrongArgumentsCount() {
    resolver.invokeMethod("resolve", new String[] {ConfigurationModel.class.getName()}, new String[] {});
  }

  @Test(expected = IllegalArgumentException.class)
  public void testInvokeMethod_NotMatchingMethod() {
    // A type name that names no known class leaves no resolve overload to choose, which the test
    // expects to surface as IllegalArgumentException.
    resolver.invokeMethod("resolve", new String[] {"UnknownClass"}, new String[] {"input"});
  }

  @Test
  public void testInvokeMethod_Dispose() {
    // Empty type and argument arrays select the no-argument dispose, which must reach the same
    // invalidate call as a direct dispose.
    resolver.invokeMethod("dispose", new String[] {}, new String[] {});
    verify(delegate, times(1)).invalidate(Collections.singletonList(artifactDescriptor), toolingModel);
  }

  @Test(expected = IllegalArgumentException.class)
  public void testInvokeMethod_MethodNotFound() {
    resolver.invokeMethod("unknownMethod", new String[] {}, new String[] {});
  }

  @Test
  public void testInvokeMethod_GetSubTypes() {
    // Same path for getSubTypes: the deserialized ObjectType is passed on with the descriptors,
    // and the serialized Set is what comes back.
    when(serializer.deserialize("input")).thenReturn(objectType);
    when(delegate.getSubTypes(objectType, Collections.singletonList(artifactDescriptor))).thenReturn(objectTypes);
    when(serializer.serialize(objectTypes)).thenReturn("serializedSubTypes");

    Object result =
        resolver.invokeMethod("getSubTypes", new String[] {ObjectType.class.getName()}, new String[] {"input"});

    assertEquals("serializedSubTypes", result);
  }
}
