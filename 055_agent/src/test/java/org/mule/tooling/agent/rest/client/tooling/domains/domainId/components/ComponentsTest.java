/*
 * Checks that Components, built from a base URL and a JAX-RS Client, appends "/components" to the
 * URL, and that componentId(...) returns a ComponentId one path segment deeper that uses the same
 * client. Both objects are read through reflection on their private getBaseUri and getClient
 * methods; the mock client is never called, only compared by identity.
 */
package org.mule.tooling.agent.rest.client.tooling.domains.domainId.components;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;

import java.lang.reflect.Method;

import javax.ws.rs.client.Client;

import org.junit.Before;
import org.junit.Test;
import org.mule.tooling.agent.rest.client.tooling.domains.domainId.components.componentId.ComponentId;

public class ComponentsTest {

    private static final String BASE_URL = "http://example.com";
    private Client mockClient;
    private Components components;

    @Before
    public void setUp() {
        mockClient = mock(Client.class);
        components = new Components(BASE_URL, mockClient);
    }

    @Test
    public void testConstructor() throws Exception {
        // Verify main components object fields
        assertEquals(BASE_URL + "/components", getPrivateMethod(components, "getBaseUri"));
        assertEquals(mockClient, getPrivateMethod(components, "getClient"));
    }

    @Test
    public void testComponentId() throws Exception {
        String componentId = "123";
        ComponentId result = components.componentId(componentId);

        assertEquals(BASE_URL + "/components/" + componentId, getPrivateMethod(result, "getBaseUri"));
        // Verify client fields match
        assertEquals(mockClient, getPrivateMethod(result, "getClient"));
    }

    /**
     * getDeclaredMethod finds only methods declared on the runtime class itself, so getBaseUri and
     * getClient must be declared in Components and ComponentId, not merely inherited.
     * setAccessible lets the private method be invoked with no arguments.
     */
    private Object getPrivateMethod(Object obj, String methodName) throws Exception {
        Method method = obj.getClass().getDeclaredMethod(methodName);
        method.setAccessible(true);
        return method.invoke(obj);
    }
}
