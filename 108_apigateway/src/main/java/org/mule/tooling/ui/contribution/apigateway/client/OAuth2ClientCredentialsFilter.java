/*
 * Supplies the access token for the parent OAuth2 filter by running the client-credentials grant.
 * It posts the client id and secret as a form to the token URL and reads the token from the JSON
 * reply.
 */
package org.mule.tooling.ui.contribution.apigateway.client;

import com.google.gson.Gson;

import java.net.URI;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation.Builder;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.Response;

public class OAuth2ClientCredentialsFilter extends OAuth2Filter {

    private final URI tokenUrl;
    private final String clientId;
    private final String clientSecret;

    private Gson gson;

    public OAuth2ClientCredentialsFilter(URI tokenUrl, URI loginUrl, String clientId, String clientSecret) {
        super(loginUrl);
        this.tokenUrl = tokenUrl;
        this.clientId = clientId;
        this.clientSecret = clientSecret;

        gson = new Gson();
    }

    @Override
    public String authenticate(ClientRequestContext handler) throws UnauthorizedException, RestClientException {
        Form data = new Form();
        data.param("grant_type", "client_credentials");
        data.param("client_id", this.clientId);
        data.param("client_secret", this.clientSecret);

        // A fresh client without this filter registered, so the token request itself goes out
        // without a bearer header.
        Builder request = ClientBuilder.newClient().target(this.tokenUrl).request();
        Response response = request.post(Entity.form(data));

        // Any status other than 200, including other 2xx codes, is treated as bad credentials, and
        // the server's response body is attached to the exception.
        if (response.getStatus() != 200) {
            throw new UnauthorizedException("Authorization request to Anypoint Platform was not successful, client_id and/or client_secret may be wrong.",
                                            response.readEntity(String.class));
        }

        Authentication auth = gson.fromJson(response.readEntity(String.class), Authentication.class);
        return auth.getAccessToken();
    }
}
