/*
 * Drives ToolingMetadataServiceAdapter with a mocked MetadataCache, a mocked MetadataProvider and
 * a mocked artifact AST whose only top-level component is a configuration at dbConfig. Disposing
 * the cache or invalidating keys for a location must reach the artifact cache, with the matching
 * component, and also the provider. A location with no component must reach neither. A keys
 * request for an absent component returns a failure without calling the provider.
 */
package org.mule.tooling.client.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.tooling.client.api.component.location.Location;
import org.mule.tooling.client.api.metadata.MetadataFailure;
import org.mule.tooling.client.api.metadata.MetadataKeysContainer;
import org.mule.tooling.client.api.metadata.MetadataKeysRequest;
import org.mule.tooling.client.api.metadata.MetadataResult;
import org.mule.tooling.client.internal.metadata.MetadataCache;
import org.mule.tooling.client.internal.serialization.Serializer;

/**
 * The metadata service of an artifact: a component's cached metadata (or only its keys) is dropped from the artifact's
 * cache and from the runtime's; a request for a component the artifact lacks fails on its keys.
 */
class MetadataServiceJobTest {

  /**
   * Both mocks are checked with verify; the cache reaches the adapter through a LazyValue.
   */
  private final MetadataProvider runtime = mock(MetadataProvider.class);
  private final MetadataCache cache = mock(MetadataCache.class);
  private final ComponentAst config = mock(ComponentAst.class);
  private final ToolingMetadataServiceAdapter service;

  MetadataServiceJobTest() {
    ComponentLocation location = mock(ComponentLocation.class);
    when(location.getLocation()).thenReturn("dbConfig");
    when(config.getLocation()).thenReturn(location);
    when(config.getComponentId()).thenReturn(Optional.of("dbConfig"));
    when(config.getIdentifier()).thenReturn(mock(ComponentIdentifier.class));
    ArtifactAst ast = mock(ArtifactAst.class);
    // thenAnswer builds a new Stream on every call; a Stream can be consumed only once, so a
    // single returned instance would leave later lookups empty.
    when(ast.topLevelComponentsStream()).thenAnswer(invocation -> Stream.of(config));
    // The last two LazyValues supply null, and the serializer is an unstubbed mock.
    service = new ToolingMetadataServiceAdapter(new LazyValue<>(() -> ast), runtime, new LazyValue<>(() -> cache),
                                                mock(Serializer.class), new LazyValue<>(() -> null), new LazyValue<>(() -> null));
  }

  @Test
  void aComponentsCachedMetadataIsDroppedHereAndInTheRuntime() {
    // Each method returns an Optional job whose perform takes a location; dbConfig resolves to the
    // mocked config.
    service.disposeMetadataCache().get().perform(Location.builderFromStringRepresentation("dbConfig").build());
    verify(cache).dispose(config);
    service.invalidateMetadataCacheKeys().get().perform(Location.builderFromStringRepresentation("dbConfig").build());
    verify(cache).invalidateMetadataKeysFor(config);
    // One provider call from disposal and one from key invalidation make two.
    verify(runtime, times(2)).disposeMetadataCache(anyString());

    // otherConfig matches no component, so the counts stay at one cache disposal and two provider
    // calls.
    service.disposeMetadataCache().get().perform(Location.builderFromStringRepresentation("otherConfig").build());
    verify(cache, times(1)).dispose(any(ComponentAst.class));
    verify(runtime, times(2)).disposeMetadataCache(anyString());
  }

  @Test
  void theKeysOfAComponentTheArtifactLacksFail() {
    MetadataKeysRequest request = new MetadataKeysRequest();
    // The location names a flow the AST does not contain.
    request.setLocation(Location.builderFromStringRepresentation("missing/processors/0").build());
    MetadataResult<MetadataKeysContainer> result = service.getMetadataKeys(request);
    assertFalse(result.isSuccess());
    MetadataFailure failure = result.getFailures().get(0);
    // The failure code is COMPONENT_NOT_FOUND and the failing component is KEYS.
    assertEquals("COMPONENT_NOT_FOUND", failure.getFailureCode().getValue());
    assertEquals("KEYS", failure.getFailingComponent().getValue());
    // The request fails without reaching the runtime.
    verify(runtime, never()).getMetadataKeys(any());
  }
}
