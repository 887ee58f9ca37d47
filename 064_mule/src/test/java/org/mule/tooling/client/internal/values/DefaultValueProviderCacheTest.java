/*
 * Tests DefaultValueProviderCache, which stores ValueResults in a map under ids from a
 * ToolingCacheIdGenerator keyed by component and parameter. getValues returns a stored result on a
 * hit. On a miss it calls the Callable once and stores the result, and it throws
 * IllegalArgumentException when no id can be made. dispose removes the entries for the given
 * parameter names, or, with an empty list, for each parameter of the component that has a value
 * provider. The storage is a spy on a real HashMap, so tests can seed it and inspect it
 * afterwards.
 */
package org.mule.tooling.client.internal.values;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.meta.model.parameter.ValueProviderModel;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.tooling.client.internal.metadata.ToolingCacheIdGenerator;

public class DefaultValueProviderCacheTest {

    private DefaultValueProviderCache cache;
    private Map<String, ValueResult> mockStorage;
    private ToolingCacheIdGenerator<ComponentAst> mockCacheIdGenerator;
    private ComponentAst mockComponentAst;
    private Callable<ValueResult> mockCallable;
    private ValueResult mockValueResult;

    @Before
    public void setUp() {
        // Create a spy on a real HashMap
        mockStorage = spy(new HashMap<>());
        mockCacheIdGenerator = mock(ToolingCacheIdGenerator.class);
        mockComponentAst = mock(ComponentAst.class);
        mockCallable = mock(Callable.class);
        mockValueResult = mock(ValueResult.class);

        // The cache receives the spied map and the mocked id generator directly, so every entry
        // the tests put or check is the cache's own storage.
        cache = new DefaultValueProviderCache(mockStorage, mockCacheIdGenerator);
    }

    @Test
    public void testGetValues_CacheHit() throws Exception {
        // Arrange
        when(mockCacheIdGenerator.getIdForResolvedValues(mockComponentAst, "param"))
                .thenReturn(Optional.of("cacheKey"));
        // Seeding the key that the generator returns makes the lookup a hit, so the Callable must
        // not be invoked.
        mockStorage.put("cacheKey", mockValueResult);

        // Act
        ValueResult result = cache.getValues(mockComponentAst, "param", mockCallable);

        // Assert
        assertEquals(mockValueResult, result);
        // Callable should not be called as we have a cache hit
        verify(mockCallable, never()).call();
    }

    @Test
    public void testGetValues_CacheMiss() throws Exception {
        // Arrange
        when(mockCacheIdGenerator.getIdForResolvedValues(mockComponentAst, "param"))
                .thenReturn(Optional.of("cacheKey"));
        // Nothing is stored under cacheKey, so the cache must call the Callable and store its
        // result there; afterwards the map holds cacheKey mapped to mockValueResult.
        when(mockCallable.call()).thenReturn(mockValueResult);

        // Act
        ValueResult result = cache.getValues(mockComponentAst, "param", mockCallable);

        // Assert
        assertEquals(mockValueResult, result);
        // Value should be stored in the map
        assertEquals(mockValueResult, mockStorage.get("cacheKey"));
        // Callable should be called once
        verify(mockCallable, times(1)).call();
    }

    @Test(expected = IllegalArgumentException.class)
    public void testGetValues_MissingCacheId() {
        // Arrange
        when(mockCacheIdGenerator.getIdForResolvedValues(mockComponentAst, "param"))
                .thenReturn(Optional.empty());
        ComponentLocation componentLocation = mock(ComponentLocation.class);
        // Mockito returns null for an unstubbed getLocation, so the location is stubbed to a mock
        // in case the cache reads it while failing on the missing id.
        when(mockComponentAst.getLocation()).thenReturn(componentLocation);

        // Act & Assert - throws IllegalArgumentException
        cache.getValues(mockComponentAst, "param", mockCallable);
    }

    @Test
    public void testDispose_WithSpecificParameters() {
        // Arrange
        when(mockCacheIdGenerator.getIdForResolvedValues(mockComponentAst, "param1"))
                .thenReturn(Optional.of("cacheKey1"));
        when(mockCacheIdGenerator.getIdForResolvedValues(mockComponentAst, "param2"))
                .thenReturn(Optional.of("cacheKey2"));

        // Each parameter name maps to its own key, and dispose with both names must remove both
        // entries.
        mockStorage.put("cacheKey1", mock(ValueResult.class));
        mockStorage.put("cacheKey2", mock(ValueResult.class));

        // Act
        cache.dispose(mockComponentAst, Arrays.asList("param1", "param2"));

        // Assert
        assertFalse(mockStorage.containsKey("cacheKey1"));
        assertFalse(mockStorage.containsKey("cacheKey2"));
    }

    @Test
    public void testDispose_WithEmptyParameterList() {
        // Arrange
        ParameterizedModel mockModel = mock(ParameterizedModel.class);
        // With an empty name list, the parameters come from the component's ParameterizedModel
        // instead, so the model and its parameter models are stubbed.
        when(mockComponentAst.getModel(ParameterizedModel.class)).thenReturn(Optional.of(mockModel));

        ParameterModel param1Model = mock(ParameterModel.class);
        ParameterModel param2Model = mock(ParameterModel.class);
        ValueProviderModel valueProvider1 = mock(ValueProviderModel.class);
        ValueProviderModel valueProvider2 = mock(ValueProviderModel.class);

        when(param1Model.getValueProviderModel()).thenReturn(Optional.of(valueProvider1));
        when(param2Model.getValueProviderModel()).thenReturn(Optional.of(valueProvider2));

        when(valueProvider1.getProviderName()).thenReturn("param1");
        // Provider names are stubbed to the same strings the id generator is keyed on, so
        // cacheKey1 and cacheKey2 are only found if those names reach getIdForResolvedValues.
        when(valueProvider2.getProviderName()).thenReturn("param2");

        when(mockModel.getAllParameterModels()).thenReturn(Arrays.asList(param1Model, param2Model));

        when(mockCacheIdGenerator.getIdForResolvedValues(mockComponentAst, "param1"))
                .thenReturn(Optional.of("cacheKey1"));
        when(mockCacheIdGenerator.getIdForResolvedValues(mockComponentAst, "param2"))
                .thenReturn(Optional.of("cacheKey2"));

        mockStorage.put("cacheKey1", mock(ValueResult.class));
        mockStorage.put("cacheKey2", mock(ValueResult.class));
        // otherKey matches no parameter; starting from 3 entries and removing cacheKey1 and
        // cacheKey2 must leave exactly this one.
        mockStorage.put("otherKey", mock(ValueResult.class));

        // Assert initial state
        assertEquals("Initial cache should contain 3 entries", 3, mockStorage.size());
        assertTrue("Cache should contain cacheKey1", mockStorage.containsKey("cacheKey1"));
        assertTrue("Cache should contain cacheKey2", mockStorage.containsKey("cacheKey2"));
        assertTrue("Cache should contain otherKey", mockStorage.containsKey("otherKey"));

        // Act
        cache.dispose(mockComponentAst, Collections.emptyList());

        // Assert - should remove only the cache entries for parameters with value providers
        assertEquals("Cache should contain 1 entry after dispose", 1, mockStorage.size());
        assertFalse("cacheKey1 should be removed", mockStorage.containsKey("cacheKey1"));
        assertFalse("cacheKey2 should be removed", mockStorage.containsKey("cacheKey2"));
        assertTrue("otherKey should remain (not related to value provider parameters)",
                mockStorage.containsKey("otherKey"));

        // Verify interactions
        verify(mockComponentAst).getModel(ParameterizedModel.class);
        verify(mockModel).getAllParameterModels();
        // Two reads of getValueProviderModel per parameter and one read of each provider name pin
        // how dispose walks the parameters; changing that walk breaks these checks even if the
        // removals stay right.
        verify(param1Model, times(2)).getValueProviderModel();
        verify(param2Model, times(2)).getValueProviderModel();
        verify(valueProvider1).getProviderName();
        verify(valueProvider2).getProviderName();
    }
}
