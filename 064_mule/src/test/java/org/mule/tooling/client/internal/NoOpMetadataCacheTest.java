/*
 * Tests the shared NoOpMetadataCache.INSTANCE. Each of its three getters runs the given resolver
 * and returns the getResult value of what it produces, with nothing stored. A failure inside the
 * resolver comes out as ToolingException. Every call passes null as the first argument and still
 * succeeds, so these pass-through paths never dereference it.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.Serializable;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.mule.tooling.client.api.datasense.MetadataCache;
import org.mule.tooling.client.api.exception.ToolingException;

public class NoOpMetadataCacheTest {

    @Test
    public void testGetOperationMetadata_Success() throws Exception {
        MetadataCache.MetadataResult mockResult = mock(MetadataCache.MetadataResult.class);
        when(mockResult.getResult()).thenReturn("OperationMetadataResult");

        Callable<MetadataCache.MetadataResult> resolver = () -> mockResult;

        // The returned value is the resolver result's getResult, here "OperationMetadataResult",
        // and nothing is cached between calls.
        Serializable result = NoOpMetadataCache.INSTANCE.getOperationMetadata(null, resolver);

        assertEquals("OperationMetadataResult", result);
    }

    @Test
    public void testGetSourceMetadata_Success() throws Exception {
        MetadataCache.MetadataResult mockResult = mock(MetadataCache.MetadataResult.class);
        when(mockResult.getResult()).thenReturn("SourceMetadataResult");

        Callable<MetadataCache.MetadataResult> resolver = () -> mockResult;

        Serializable result = NoOpMetadataCache.INSTANCE.getSourceMetadata(null, resolver);

        assertEquals("SourceMetadataResult", result);
    }

    @Test
    public void testGetMetadataKeys_Success() throws Exception {
        MetadataCache.MetadataResult mockResult = mock(MetadataCache.MetadataResult.class);
        when(mockResult.getResult()).thenReturn("MetadataKeysResult");

        Callable<MetadataCache.MetadataResult> resolver = () -> mockResult;

        Serializable result = NoOpMetadataCache.INSTANCE.getMetadataKeys(null, resolver);

        assertEquals("MetadataKeysResult", result);
    }

    /**
     * The expected type means a RuntimeException raised by the resolver must reach the caller
     * wrapped as ToolingException, never in its raw form.
     */
    @Test(expected = ToolingException.class)
    public void testExecuteResolver_Exception() throws Exception {
        // Callable.call declares Exception, so a resolver may also throw checked exceptions; this
        // one throws an unchecked RuntimeException.
        Callable<MetadataCache.MetadataResult> resolver = () -> {
            throw new RuntimeException("Test Exception");
        };

        NoOpMetadataCache.INSTANCE.getOperationMetadata(null, resolver);
    }
}
