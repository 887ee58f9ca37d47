/*
 * Checks that DefaultToolingMetadataCache calls its metadata keys resolver only on a cache miss.
 * The cache is built on three empty HashMaps and an id generator whose location lookup always
 * returns empty. The operation is a mock with identifier demo:list and no parameters. Two lookups
 * resolve once, and after the operation is invalidated the next lookup resolves again.
 */
package org.mule.tooling.client.internal.metadata;

import static java.util.Collections.emptyList;
import static java.util.Collections.emptySet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.HashMap;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * The metadata keys of a component are resolved once and kept under the component's key until invalidated.
 */
class MetadataKeysCacheTest {

  @Test
  void keysAreResolvedOnceUntilInvalidated() {
    ComponentAst operation = mock(ComponentAst.class);
    when(operation.getIdentifier()).thenReturn(ComponentIdentifier.buildFromStringRepresentation("demo:list"));
    when(operation.getParameters()).thenReturn(emptyList());
    // The id generator uses the default DSL context with an empty set of extensions.
    DefaultToolingMetadataCache cache =
        new DefaultToolingMetadataCache(new HashMap<>(), new HashMap<>(), new HashMap<>(),
                                        new DefaultToolingCacheIdGenerator(DslResolvingContext.getDefault(emptySet()),
                                                                           location -> Optional.empty()));
    AtomicInteger resolutions = new AtomicInteger();

    // Same operation twice: the second call is expected to find the entry the first one stored,
    // leaving the count at 1.
    for (int i = 0; i < 2; i++) {
      cache.getMetadataKeys(operation, () -> {
        resolutions.incrementAndGet();
        // The stored result is a success with a null container; only the number of resolutions is
        // checked.
        return MetadataResult.<MetadataKeysContainer>success(null);
      });
    }
    assertEquals(1, resolutions.get());

    // Removes the entry under this operation's key, so the next lookup resolves again and the
    // count reaches 2.
    cache.invalidateMetadataKeysFor(operation);
    cache.getMetadataKeys(operation, () -> {
      resolutions.incrementAndGet();
      return MetadataResult.<MetadataKeysContainer>success(null);
    });
    assertEquals(2, resolutions.get());
  }
}
