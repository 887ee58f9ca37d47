/*
 * JAX-RS client filter that adds the stored token as the Authorization header on each outgoing
 * request.
 */
package org.mule.tooling.runtime.service;

import java.io.IOException;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.HttpHeaders;

public class AuthorizationHeaderFilter implements ClientRequestFilter {

    private final String agentToken;

    public AuthorizationHeaderFilter(String token) {
        this.agentToken = token;
    }

    @Override
    public void filter(ClientRequestContext requestContext) throws IOException {
        // add appends, so any Authorization value already on the request stays and this one is
        // added beside it.
        requestContext.getHeaders().add(HttpHeaders.AUTHORIZATION, agentToken);
    }
}
