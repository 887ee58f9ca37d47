/*
 * Tests for IOUtils.readContentFromUrl, with Mockito mocks of URL and URLConnection so no real
 * network is touched. One test feeds a connection stream and checks the result is buffered and
 * both timeouts reach the connection. The other makes opening the connection fail and expects a
 * ToolingException.
 */
package org.mule.tooling.client.internal.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.mule.tooling.client.api.exception.ToolingException;

public class IOUtilsTest {

    @Rule
    public ExpectedException expectedException = ExpectedException.none();

    @Test
    public void testReadContentFromUrl_success() throws Exception {
        URL mockUrl = mock(URL.class);
        URLConnection mockConnection = mock(URLConnection.class);
        InputStream inputStream = new ByteArrayInputStream("dummy-data".getBytes());

        // The mocked URL hands out the mocked connection, whose stream is a fixed in-memory byte
        // array, so the read needs no I/O.
        when(mockUrl.openConnection()).thenReturn(mockConnection);
        when(mockConnection.getInputStream()).thenReturn(inputStream);

        InputStream result = IOUtils.readContentFromUrl(mockUrl, 5000, 5000);

        assertNotNull(result);
        // The raw ByteArrayInputStream must come back wrapped in a BufferedInputStream, not
        // returned as is.
        assertTrue(result instanceof BufferedInputStream);
        // The two 5000 arguments must reach the connection as its connect and read timeouts.
        verify(mockConnection).setConnectTimeout(5000);
        verify(mockConnection).setReadTimeout(5000);
    }

    @Test
    public void testReadContentFromUrl_exception() throws Exception {
        URL mockUrl = mock(URL.class);

        // A RuntimeException, not an IOException, is thrown here, so the wrapping must also catch
        // unchecked failures.
        when(mockUrl.openConnection()).thenThrow(new RuntimeException("Connection failed"));

        // The rule is armed before the call, so the test passes only if the call throws;
        // expectMessage matches a substring of the message.
        expectedException.expect(ToolingException.class);
        expectedException.expectMessage("Error while reading content from URL");

        IOUtils.readContentFromUrl(mockUrl, 1000, 1000);
    }
}
