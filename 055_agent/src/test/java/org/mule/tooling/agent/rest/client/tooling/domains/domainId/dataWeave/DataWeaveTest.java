/*
 * Checks that DataWeave appends "/dataweave", in lowercase, to its base URL. Its constructor must
 * also build an execute child that adds "/execute" and uses the same client; both are read through
 * private getters by reflection.
 */
package org.mule.tooling.agent.rest.client.tooling.domains.domainId.dataWeave;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;

import java.lang.reflect.Method;

import javax.ws.rs.client.Client;

import org.junit.Before;
import org.junit.Test;

public class DataWeaveTest {

    private static final String BASE_URL = "http://example.com";
    private Client mockClient;
    private DataWeave dataWeave;

    @Before
    public void setUp() {
        mockClient = mock(Client.class);
        dataWeave = new DataWeave(BASE_URL, mockClient);
    }

    @Test
    public void testConstructor() throws Exception {
        // Verify main dataWeave object fields
        String expectedBaseUri = BASE_URL + "/dataweave";
        assertEquals(expectedBaseUri, getPrivateMethod(dataWeave, "getBaseUri"));
        assertEquals(mockClient, getPrivateMethod(dataWeave, "getClient"));

        // Verify initialized subcomponent fields
        assertEquals(expectedBaseUri + "/execute", getPrivateMethod(dataWeave.execute, "getBaseUri"));
        assertEquals(mockClient, getPrivateMethod(dataWeave.execute, "getClient"));
    }

    private Object getPrivateMethod(Object obj, String methodName) throws Exception {
        Method method = obj.getClass().getDeclaredMethod(methodName);
        method.setAccessible(true);
        return method.invoke(obj);
    }
}
