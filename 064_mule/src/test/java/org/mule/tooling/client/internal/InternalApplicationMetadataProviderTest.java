/*
 * Tests the application metadata provider against a mocked remote application invoker, so no
 * running application is needed. Before each test, setUp builds a fresh invoker mock and a
 * provider wrapping it, so stubbing and verification never leak between tests. Each test stubs
 * evaluateWithRemoteApplication, calls one provider method, and checks either the returned
 * MetadataResult or that the invoker was called. The exception test shows that a failure thrown by
 * the invoker reaches the caller as a non-success result rather than as an exception.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.Before;
import org.junit.Test;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.client.api.metadata.MetadataKeysRequest;
import org.mule.tooling.client.internal.application.RemoteApplicationInvoker;

public class InternalApplicationMetadataProviderTest {

    private RemoteApplicationInvoker remoteApplicationInvoker;
    private InternalApplicationMetadataProvider metadataProvider;

    @Before
    public void setUp() {
        remoteApplicationInvoker = mock(RemoteApplicationInvoker.class);
        RuntimeToolingService runtimeToolingService = mock(RuntimeToolingService.class);
        metadataProvider = new InternalApplicationMetadataProvider(remoteApplicationInvoker);
    }

    /**
     * A null invoker must be rejected as soon as the provider is built, with NullPointerException,
     * and not later at first use.
     */
    @Test(expected = NullPointerException.class)
    public void testConstructorWithNullInvoker() {
        new InternalApplicationMetadataProvider(null);
    }

    @Test
    public void testGetMetadataKeys_Success() throws Exception {
        MetadataKeysRequest request = new MetadataKeysRequest();
        MetadataResult<MetadataKeysContainer> expectedResult = MetadataResult.success(mock(MetadataKeysContainer.class));

        // Using any() matches whatever argument the provider hands to the invoker, so the test
        // does not depend on how the request is wrapped.
        when(remoteApplicationInvoker.evaluateWithRemoteApplication(any())).thenReturn(expectedResult);

        MetadataResult<MetadataKeysContainer> result = metadataProvider.getMetadataKeys(request);

        assertNotNull(result);
        assertTrue(result.isSuccess());
    }

    @Test
    public void testGetMetadataKeys_ExceptionHandling() throws Exception {
        MetadataKeysRequest request = new MetadataKeysRequest();

        // If the provider let this exception escape, the test would fail before reaching its
        // assertions, so the call below proves the provider turns it into a result.
        when(remoteApplicationInvoker.evaluateWithRemoteApplication(any())).thenThrow(new RuntimeException("Test Exception"));

        MetadataResult<MetadataKeysContainer> result = metadataProvider.getMetadataKeys(request);

        assertNotNull(result);
        assertFalse(result.isSuccess());
    }

    @Test
    public void testDisposeMetadataCache() {
        String hashKey = "testHashKey";

        metadataProvider.disposeMetadataCache(hashKey);

        // disposeMetadataCache returns nothing, so the only effect checked is that it goes through
        // the invoker exactly once, which is the default count for verify.
        verify(remoteApplicationInvoker).evaluateWithRemoteApplication(any());
    }
}
