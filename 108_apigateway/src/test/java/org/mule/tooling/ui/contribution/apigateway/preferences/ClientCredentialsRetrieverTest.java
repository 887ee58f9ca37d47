/*
 * Runs ClientCredentialsRetriever against a loopback PlatformStub and checks that validating
 * client credentials yields the organization name after exactly one client credentials token
 * request.
 */
package org.mule.tooling.ui.contribution.apigateway.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.mule.tooling.ui.contribution.apigateway.client.PlatformStub;

class ClientCredentialsRetrieverTest {

    @Test
    void validateNamesTheOrganizationOfTheEnvironmentCredentials() throws Exception {
        try (PlatformStub platform = new PlatformStub("id-1", "secret-1", "Acme")) {
            ClientCredentialsRetriever retriever = new ClientCredentialsRetriever(platform.uri(), "id-1", "secret-1", platform.uri());
            SyncGetResultCallback callback = new SyncGetResultCallback();

            // retrieve returns 0, and the result reaches the callback later.
            assertEquals(0, retriever.retrieve(callback));

            // Waits up to the given timeout for the callback's result, which is 0 here as well.
            assertEquals(0, callback.getResult(1000));
            assertEquals("Acme", retriever.getOutput());
            assertEquals(1, platform.tokenForms.size());
            assertTrue(platform.tokenForms.get(0).contains("grant_type=client_credentials"), platform.tokenForms.get(0));
            // The "me" request carried the first and only token granted.
            assertEquals("Bearer token-1", platform.meAuthorizations.get(0));
        }
    }
}
