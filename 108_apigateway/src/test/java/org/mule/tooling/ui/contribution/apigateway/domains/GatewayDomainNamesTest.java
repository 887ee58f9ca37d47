/*
 * Checks how the gateway domain wizard builds names from a runtime definition's version, using
 * mocked servers that give only an id and a version.
 */
package org.mule.tooling.ui.contribution.apigateway.domains;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Iterator;

import org.junit.jupiter.api.Test;
import org.mule.tooling.core.runtime.server.IServerDefinition;

class GatewayDomainNamesTest {

    /**
     * A mock that answers only getId and getVersion.
     */
    private static IServerDefinition server(String id, String version) {
        IServerDefinition server = mock(IServerDefinition.class);
        when(server.getId()).thenReturn(id);
        when(server.getVersion()).thenReturn(version);
        return server;
    }

    @Test
    void domainProjectNamesCarryTheRuntimeVersionAndThenACounter() {
        IServerDefinition runtime = server("org.mule.tooling.server.4.4.0.ee", "4.4.0");
        // The dotted version "4.4.0" becomes "4_4_0".
        assertEquals("4_4_0", NewGatewayDomainWizard.generateVersionFrom(runtime));

        Iterator<String> names = new NewGatewayDomainWizard.ProjectNameGenerator(runtime).iterator();
        // The name is the prefix, the version and a counter that starts at 1 and goes up by one
        // with each name.
        assertEquals("api-gateway_4_4_0_1", names.next());
        assertEquals("api-gateway_4_4_0_2", names.next());

        // Runtimes with other ids are still named by their version.
        assertEquals("2_0_2", NewGatewayDomainWizard.generateVersionFrom(server("org.mule.tooling.apigateway", "2.0.2")));
        assertEquals("3_9_1", NewGatewayDomainWizard.generateVersionFrom(server("some.other.runtime", "3.9.1")));
    }
}
