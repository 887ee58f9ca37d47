/*
 * Tests NoOpValueProviderCache, which keeps nothing between calls: getValues runs the Callable
 * each time and returns its result, and dispose has nothing to clear.
 */
package org.mule.tooling.client.internal.values;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.ast.api.ComponentAst;

public class NoOpValueProviderCacheTest {

    private NoOpValueProviderCache cache;
    private ComponentAst mockComponentAst;
    private Callable<ValueResult> mockCallable;
    private ValueResult mockValueResult;

    @Before
    public void setUp() {
        cache = new NoOpValueProviderCache();
        mockComponentAst = mock(ComponentAst.class);
        mockCallable = mock(Callable.class);
        mockValueResult = mock(ValueResult.class);
    }

    @Test
    public void testGetValues() throws Exception {
        // Arrange
        when(mockCallable.call()).thenReturn(mockValueResult);

        // Act
        ValueResult result = cache.getValues(mockComponentAst, "param", mockCallable);

        // Assert
        assertEquals(mockValueResult, result);
        // The Callable runs exactly once for this single getValues call, since no stored result
        // exists to return instead.
        verify(mockCallable, times(1)).call();
    }

    @Test
    public void testGetValues_HandleException() throws Exception {
        // Arrange
        when(mockCallable.call()).thenThrow(new RuntimeException("Test exception"));

        // Act & Assert - should handle the exception gracefully
        ValueResult result = cache.getValues(mockComponentAst, "param", mockCallable);
        // A RuntimeException thrown by the Callable is expected to end in a non-null result rather
        // than escape from getValues.
        assertNotNull(result);
    }

    /**
     * Passes a null parameter list and expects no exception and no read of the component's model,
     * since there are no stored entries to look up.
     */
    @Test
    public void testDispose() {
        // Act & Assert - should not throw any exception
        cache.dispose(mockComponentAst, null);

        // Verify no interaction with component ast
        verify(mockComponentAst, never()).getModel(any());
    }
}
