package org.mule.tooling.agent.rest.client.tooling;

import java.lang.reflect.Method;

import javax.ws.rs.client.Client;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

public class ToolingTest {

    /**
     * Never contacted, since the client is mocked; it is only compared as a string.
     */
    private static final String TOOLING_API_URL = "http://example.com/api";

    private Client mockClient;
    private Tooling tooling;

    /**
     * Set up the mock client and initialize the Tooling instance before each test.
     */
    @Before
    public void setUp() {
        // Mock the Client to avoid actual network calls
        mockClient = Mockito.mock(Client.class);

        // Initialize the Tooling instance with the mocked client
        tooling = new Tooling(TOOLING_API_URL, mockClient);
    }

    /**
     * Test that the constructor properly initializes the fields.
     */
    @Test
    public void testConstructorInitializesFields() {
        // Reads the fields directly, so this test must stay in Tooling's package.
        Assert.assertNotNull(tooling.applications);
        Assert.assertNotNull(tooling.domains);
        Assert.assertNotNull(tooling.components);
        Assert.assertNotNull(tooling.sessions);
    }

    /**
     * Test the dispose method to ensure that it closes the client.
     */
    @Test
    public void testDispose() {
        // The injected client is closed exactly once.
        tooling.dispose();

        // Verify that close() was called on the mocked Client
        Mockito.verify(mockClient, Mockito.times(1)).close();
    }

    /**
     * Test the private getBaseUri method using reflection.
     */
    @Test
    public void testPrivateGetBaseUri() throws Exception {
        // Access the private getBaseUri method
        Method method = Tooling.class.getDeclaredMethod("getBaseUri");
        // Without this, invoking the private method throws IllegalAccessException; renaming it
        // breaks the lookup above with NoSuchMethodException.
        method.setAccessible(true);

        String baseUri = (String) method.invoke(tooling);
        Assert.assertEquals(TOOLING_API_URL, baseUri);
    }

    /**
     * Test the private getClient method using reflection.
     */
    @Test
    public void testPrivateGetClient() throws Exception {
        // Access the private getClient method
        Method method = Tooling.class.getDeclaredMethod("getClient");
        method.setAccessible(true);

        Client client = (Client) method.invoke(tooling);
        // The same injected mock must come back, not a newly built client.
        Assert.assertEquals(mockClient, client);
    }
}
