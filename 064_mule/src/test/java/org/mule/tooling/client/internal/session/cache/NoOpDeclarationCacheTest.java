/*
 * Checks that the cache from the static noOpDeclarationCache factory hands each lookup straight to
 * the supplied Callable. It covers value lookups (with and without a target selector), component
 * metadata, metadata keys and partial-fetch metadata keys. Each lookup has a success test, where
 * the mocked callable's result must come back unchanged, and a failure test, where the callable
 * throws and the lookup must still return a non-null result instead of propagating. Every call
 * passes false as the last argument, so the true case is not exercised here.
 */
package org.mule.tooling.client.internal.session.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataTypesDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ElementDeclaration;

public class NoOpDeclarationCacheTest {

  private NoOpDeclarationCache cache;

  @Before
  public void setUp() {
    // Reassigned before every test, so no test sees a cache used by another.
    cache = NoOpDeclarationCache.noOpDeclarationCache();
  }

  @Test
  public void testGetValuesWithCallable() throws Exception {
    // Raw mock of the generic Callable, which gives an unchecked assignment; stubbing its call()
    // lets the test both fix the loaded value and count invocations.
    Callable<ValueResult> callable = mock(Callable.class);
    ValueResult expectedValueResult = mock(ValueResult.class);

    when(callable.call()).thenReturn(expectedValueResult);

    ValueResult result =
        cache.getValues(mock(ElementDeclaration.class), "param", callable, false);

    // A Mockito mock keeps Object's equals, so this passes only if the very instance returned by
    // the callable is handed back, not a copy or wrapper.
    assertEquals(expectedValueResult, result);
    // Exactly one invocation shows the loader is neither skipped nor run a second time for the
    // same request.
    verify(callable, times(1)).call();
  }

  @Test
  public void testGetValuesWithFailure() throws Exception {
    Callable<ValueResult> callable = mock(Callable.class);

    // Failure path: call() throws an unchecked exception instead of returning.
    when(callable.call()).thenThrow(new RuntimeException("Error"));

    // If the exception escaped here, JUnit would fail the test before the assertions, so reaching
    // the next line already proves it was absorbed.
    ValueResult result =
        cache.getValues(mock(ElementDeclaration.class), "param", callable, false);

    // Only non-null is required; what the returned failure result contains is not checked.
    assertNotNull(result);
    verify(callable, times(1)).call();
  }

  @Test
  public void testGetComponentMetadataWithCallable() throws Exception {
    Callable<MetadataResult<ComponentMetadataTypesDescriptor>> callable =
        mock(Callable.class);
    MetadataResult<ComponentMetadataTypesDescriptor> expectedMetadataResult =
        mock(MetadataResult.class);

    // Same pass-through contract as the value lookup, here for a ComponentElementDeclaration.
    when(callable.call()).thenReturn(expectedMetadataResult);

    MetadataResult<ComponentMetadataTypesDescriptor> result =
        cache.getComponentMetadata(mock(ComponentElementDeclaration.class), callable,
                                   false);

    assertEquals(expectedMetadataResult, result);
    verify(callable, times(1)).call();
  }

  @Test
  public void testGetComponentMetadataWithFailure() throws Exception {
    Callable<MetadataResult<ComponentMetadataTypesDescriptor>> callable =
        mock(Callable.class);

    when(callable.call()).thenThrow(new RuntimeException("Error"));

    MetadataResult<ComponentMetadataTypesDescriptor> result =
        cache.getComponentMetadata(mock(ComponentElementDeclaration.class), callable,
                                   false);

    assertNotNull(result);
    // Even after the exception, the callable must have run once, not been retried.
    verify(callable, times(1)).call();
  }

  @Test
  public void testGetMetadataKeysWithCallable() throws Exception {
    Callable<MetadataResult<MetadataKeysContainer>> callable = mock(Callable.class);
    MetadataResult<MetadataKeysContainer> expectedMetadataResult =
        mock(MetadataResult.class);

    // Metadata keys use the same Callable-based shape, so the test mirrors the metadata one.
    when(callable.call()).thenReturn(expectedMetadataResult);

    MetadataResult<MetadataKeysContainer> result =
        cache.getMetadataKeys(mock(ComponentElementDeclaration.class), callable, false);

    assertEquals(expectedMetadataResult, result);
    verify(callable, times(1)).call();
  }

  @Test
  public void testGetMetadataKeysWithFailure() throws Exception {
    Callable<MetadataResult<MetadataKeysContainer>> callable = mock(Callable.class);

    when(callable.call()).thenThrow(new RuntimeException("Error"));

    MetadataResult<MetadataKeysContainer> result =
        cache.getMetadataKeys(mock(ComponentElementDeclaration.class), callable, false);

    assertNotNull(result);
    verify(callable, times(1)).call();
  }

  @Test
  public void testGetMetadataKeysPartialFetchWithCallable() throws Exception {
    Callable<MetadataResult<MetadataKeysContainer>> callable = mock(Callable.class);
    MetadataResult<MetadataKeysContainer> expectedMetadataResult =
        mock(MetadataResult.class);

    when(callable.call()).thenReturn(expectedMetadataResult);

    // The partial fetch also takes a ParameterizedModel mock ahead of the declaration; the result
    // must still be exactly what the callable produced.
    MetadataResult<MetadataKeysContainer> result =
        cache.getMetadataKeysPartialFetch(mock(ParameterizedModel.class),
                                          mock(ComponentElementDeclaration.class),
                                          callable, false);

    assertEquals(expectedMetadataResult, result);
    verify(callable, times(1)).call();
  }

  @Test
  public void testGetMetadataKeysPartialFetchWithFailure() throws Exception {
    Callable<MetadataResult<MetadataKeysContainer>> callable = mock(Callable.class);

    when(callable.call()).thenThrow(new RuntimeException("Error"));

    MetadataResult<MetadataKeysContainer> result =
        cache.getMetadataKeysPartialFetch(mock(ParameterizedModel.class),
                                          mock(ComponentElementDeclaration.class),
                                          callable, false);

    // A non-null result is expected here too when the partial-fetch loader throws.
    assertNotNull(result);
    verify(callable, times(1)).call();
  }

  @Test
  public void testGetValuesWithTargetSelector() throws Exception {
    Callable<ValueResult> callable = mock(Callable.class);
    ValueResult expectedValueResult = mock(ValueResult.class);

    when(callable.call()).thenReturn(expectedValueResult);

    String parameterName = "param";
    String targetSelector = "selector";

    // Overload with a target selector between the parameter name and the callable; it must behave
    // like the plain overload.
    ValueResult result =
        cache.getValues(mock(ElementDeclaration.class), parameterName, targetSelector,
                        callable, false);

    assertEquals(expectedValueResult, result);
    verify(callable, times(1)).call();
  }

  @Test
  public void testGetValuesWithTargetSelectorAndFailure() throws Exception {
    Callable<ValueResult> callable = mock(Callable.class);

    when(callable.call()).thenThrow(new RuntimeException("Error"));

    String parameterName = "param";
    String targetSelector = "selector";

    ValueResult result =
        cache.getValues(mock(ElementDeclaration.class), parameterName, targetSelector,
                        callable, false);

    assertNotNull(result);
    // Single invocation is still required when the selector overload meets a failing loader.
    verify(callable, times(1)).call();
  }

}
