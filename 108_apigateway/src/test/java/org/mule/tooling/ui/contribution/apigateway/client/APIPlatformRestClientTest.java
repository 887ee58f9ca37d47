/*
 * Drives APIPlatformRestClient against a loopback PlatformStub over real HTTP. One test checks
 * that refused client credentials surface the server's 401 message before any "me" call is sent.
 * The other checks that a 403 on "me" drops the cached token, so the next call asks for a new one.
 */
package org.mule.tooling.ui.contribution.apigateway.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.ws.rs.ForbiddenException;

import org.junit.jupiter.api.Test;

class APIPlatformRestClientTest {

    @Test
    void wrongCredentialsAreRefusedWithTheServersAnswer() throws Exception {
        try (PlatformStub platform = new PlatformStub("id-1", "secret-1", "Acme")) {
            // The first URI is given with a trailing slash here and without one in the other test,
            // so both forms are exercised.
            APIPlatformRestClient client = new APIPlatformRestClient(platform.uri() + "/", platform.uri(), "id-1", "wrong");

            Exception refused = assertThrows(Exception.class, client::me);

            Throwable cause = refused;
            // The 401 may be wrapped, so the cause chain is walked until an UnauthorizedException
            // or its end.
            while (!(cause instanceof UnauthorizedException) && cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertTrue(cause instanceof UnauthorizedException, String.valueOf(refused));
            assertTrue(cause.getMessage().contains("bad client"), cause.getMessage());
            // An empty list means no "me" request was sent once the token request failed.
            assertTrue(platform.meAuthorizations.isEmpty());
        }
    }

    @Test
    void aForbiddenAnswerDropsTheTokenSoTheNextCallAuthenticatesAgain() throws Exception {
        try (PlatformStub platform = new PlatformStub("id-1", "secret-1", "Acme")) {
            APIPlatformRestClient client = new APIPlatformRestClient(platform.uri(), platform.uri(), "id-1", "secret-1");
            assertEquals("Acme", client.me().getUser().getOrganization().getName());

            platform.expireToken();
            // The stale token makes "me" answer 403, which reaches the test as ForbiddenException.
            assertThrows(ForbiddenException.class, client::me);
            assertEquals("Acme", client.me().getUser().getOrganization().getName());

            // Trace: token-1 is used for calls 0 and 1 (the second is refused), then a second
            // token request yields token-2 for call 2.
            assertEquals(2, platform.tokenForms.size());
            assertEquals("Bearer token-2", platform.meAuthorizations.get(2));
        }
    }
}
