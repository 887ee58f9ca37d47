/*
 * Exercises ToolingMetadataServiceAdapter with mocks that Mockito injects by type. A
 * cache-invalidation method is reached through reflection and checked for the cache id it passes
 * to the provider. The two cache-feature accessors are checked for non-null results. invokeMethod
 * is driven by method name with string arrays of argument types and values. It is expected to
 * throw IllegalStateException for an unknown argument type, IllegalArgumentException for an
 * unknown method name, and to return enabled Feature objects for the two feature names. The lazy
 * dependencies are themselves mocked LazyValue objects, and setUp stubs get only on the
 * id-generator one.
 */
package org.mule.tooling.client.internal;

import static org.mockito.Mockito.when;

import java.lang.reflect.Method;
import java.util.Optional;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.metadata.api.cache.MetadataCacheId;
import org.mule.runtime.metadata.api.cache.MetadataCacheIdGenerator;
import org.mule.runtime.metadata.api.locator.ComponentLocator;
import org.mule.tooling.client.api.component.location.Location;
import org.mule.tooling.client.api.feature.Action;
import org.mule.tooling.client.api.feature.Feature;
import org.mule.tooling.client.internal.metadata.MetadataCache;
import org.mule.tooling.client.internal.serialization.Serializer;

@RunWith(MockitoJUnitRunner.class)
public class ToolingMetadataServiceAdapterTests {

  /**
   * Because these LazyValue fields are mocks, get returns null unless it is stubbed.
   */
  @Mock
  private LazyValue<ArtifactAst> applicationModel;
  @Mock
  private LazyValue<ComponentLocator<ComponentAst>> componentLocator;
  @Mock
  private LazyValue<MetadataCacheIdGenerator<ComponentAst>> metadataCacheIdGenerator;
  @Mock
  private MetadataProvider metadataProvider;
  @Mock
  private LazyValue<MetadataCache> metadataCache;
  @Mock
  private Serializer serializer;
  /**
   * The generator that the mocked metadataCacheIdGenerator lazy value hands out once setUp has
   * stubbed it.
   */
  @Mock
  private MetadataCacheIdGenerator<ComponentAst> metadataCacheIdGeneratorInstance;
  @Mock
  private MetadataCache metadataCacheInstance;
  @Mock
  private ComponentLocator<ComponentAst> componentLocatorInstance;
  @Mock
  private ComponentAst componentAst;

  /**
   * Mockito builds the adapter and fills its dependencies from the mocks above by matching types.
   */
  @InjectMocks
  private ToolingMetadataServiceAdapter serviceAdapter;

  @Before
  public void setUp() {
    MockitoAnnotations.initMocks(this);
    // Only this lazy value is stubbed, and the generator is the one invalidation needs to produce
    // a cache id.
    when(metadataCacheIdGenerator.get()).thenReturn(metadataCacheIdGeneratorInstance);
  }

  @Test
  public void testInvalidateRuntimeCacheFor() throws Exception {
    MetadataCacheId metadataCacheId = Mockito.mock(MetadataCacheId.class);
    // The generator returns an id for the component's global metadata, and that id's value
    // "testCacheId" is what the provider is expected to receive.
    when(metadataCacheIdGeneratorInstance.getIdForGlobalMetadata(componentAst)).thenReturn(Optional.of(metadataCacheId));
    when(metadataCacheId.getValue()).thenReturn("testCacheId");

    // The method is looked up as a declared method and made accessible, so the test can call it
    // directly whatever its visibility.
    Method method = ToolingMetadataServiceAdapter.class.getDeclaredMethod("invalidateRuntimeCacheFor", ComponentAst.class);
    method.setAccessible(true);
    method.invoke(serviceAdapter, componentAst);

    // Passes only if the id value reached the provider's disposeMetadataCache exactly once.
    Mockito.verify(metadataProvider).disposeMetadataCache("testCacheId");
  }

  @Test
  public void testDisposeMetadataCache() {
    Feature<Action<Location>> feature = serviceAdapter.disposeMetadataCache();

    Assert.assertNotNull(feature);
  }

  @Test
  public void testInvalidateMetadataCacheKeys() {
    Feature<Action<Location>> feature = serviceAdapter.invalidateMetadataCacheKeys();

    Assert.assertNotNull(feature);
  }

  @Test(expected = IllegalStateException.class)
  public void testInvokeMethod_getMetadataKeys_invalidArguments() {
    // "InvalidClass" names no loadable type for the argument, so the call is expected to fail with
    // IllegalStateException.
    serviceAdapter.invokeMethod("getMetadataKeys", new String[]{"InvalidClass"}, new String[]{"InvalidArg"});
  }

  @Test(expected = IllegalArgumentException.class)
  public void testInvokeMethod_invalidMethod() {
    // "invalidateMetadata" is not a name invokeMethod dispatches, so it is expected to throw
    // IllegalArgumentException.
    serviceAdapter.invokeMethod("invalidateMetadata", new String[]{}, new String[]{});
  }

  @Test
  public void testInvokeMethod_invalidateMetadataCacheKeys() {
    // Empty type and value arrays mean the named method takes no arguments.
    Object result = serviceAdapter.invokeMethod("invalidateMetadataCacheKeys", new String[]{}, new String[]{});

    Assert.assertNotNull("InvokeMethod should return a non-null result for invalidateMetadataCacheKeys", result);
    Assert.assertTrue("Result should be a Feature instance", result instanceof Feature);

    @SuppressWarnings("unchecked")
    Feature<Action<Location>> feature = (Feature<Action<Location>>) result;
    // Beyond its type, the returned feature must report itself as enabled.
    Assert.assertTrue("Feature should be enabled", feature.isEnabled());
  }

  @Test
  public void testInvokeMethod_disposeMetadataCache() {
    Object result = serviceAdapter.invokeMethod("disposeMetadataCache", new String[]{}, new String[]{});

    Assert.assertNotNull("InvokeMethod should return a non-null result for disposeMetadataCache", result);
    Assert.assertTrue("Result should be a Feature instance", result instanceof Feature);

    @SuppressWarnings("unchecked")
    Feature<Action<Location>> feature = (Feature<Action<Location>>) result;
    Assert.assertTrue("Feature should be enabled", feature.isEnabled());
  }

}
