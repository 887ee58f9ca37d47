/*
 * Builds a JAX-RS client for a platform base URI and fetches the current account profile. Setup
 * normalizes the base URI and attaches an OAuth2 client-credentials filter whose token endpoint is
 * derived from that URI. It also sets the Jersey timeouts. The me call then issues a GET, which
 * the filter authorizes, and parses the JSON body with Gson.
 */
package org.mule.tooling.ui.contribution.apigateway.client;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

public class APIPlatformRestClient {

    /**
     * Both timeouts are in milliseconds, so 10 * 1000 gives 10 seconds; they are passed to Jersey
     * as client properties.
     */
    private static final int readTimeout = 10 * 1000;
    private static final int connectTimeout = 10 * 1000;

    private static final String auth_resource = "accounts/oauth2/token";
    private static final String login_resource = "login";
    
    private static final String me_resource = "accounts/api/me";

    private String portalBaseUri;
    private Client restClient;
    private OAuth2ClientCredentialsFilter oauth2Filter;

    private Gson gson;

    public APIPlatformRestClient(String platformBaseUri, String analyticsBaseUri, String clientId, String clientSecret)
            throws UnauthorizedException, IOException, RestClientException, URISyntaxException {
        setup(platformBaseUri, analyticsBaseUri, clientId, clientSecret);
    }

    private void setup(String platformBaseUri, String analyticsBaseUri, String clientId, String clientSecret) throws URISyntaxException {
        gson = new Gson();

        // Add trailing slash if not present
        if (!platformBaseUri.endsWith("/")) {
            platformBaseUri = platformBaseUri + "/";
        }
        this.portalBaseUri = platformBaseUri;

        this.restClient = ClientBuilder.newClient();
        this.oauth2Filter = new OAuth2ClientCredentialsFilter(new URI(this.portalBaseUri + auth_resource),
                                                              new URI(this.portalBaseUri + login_resource),
                                                              clientId,
                                                              clientSecret);
        // Registering the filter makes every request from this client carry a bearer token,
        // obtained on first use.
        this.restClient.register(oauth2Filter);
        this.restClient.property("jersey.config.client.readTimeout", readTimeout);
        this.restClient.property("jersey.config.client.connectTimeout", connectTimeout);
    }

    public Me me() throws IOException, UnauthorizedException, RestClientException {
        String stringMe = restClient.target(this.portalBaseUri)
                .path(me_resource)
                .request()
                .get(String.class);

        Me me = gson.fromJson(stringMe, Me.class);
        return me;
    }
}
