/*
 * Adds a fixed authorization token as the Authorization header both to outgoing client requests
 * and to incoming container requests, and only when the token is non-empty.
 */
package org.mule.tooling.agent.rest.client.filter;

import static org.apache.commons.lang3.StringUtils.isEmpty;

import java.io.IOException;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.HttpHeaders;

public class AuthorizationRequestFilter implements ClientRequestFilter, ContainerRequestFilter {

  /**
   * Sent exactly as given; no scheme prefix such as Bearer is added.
   */
  private final String authorizationToken;

  public AuthorizationRequestFilter(String authorizationToken) {
    this.authorizationToken = authorizationToken;
  }

  @Override
  public void filter(ClientRequestContext requestContext) {
    // isEmpty treats both null and "" as empty, so a filter built without a token leaves requests
    // untouched.
    if (!isEmpty(authorizationToken)) {
      // add appends a value, so an Authorization header that is already present is kept and this
      // one is added beside it.
      requestContext.getHeaders().add(HttpHeaders.AUTHORIZATION, authorizationToken);
    }
  }

  @Override
  public void filter(ContainerRequestContext requestContext) throws IOException {
    if (!isEmpty(authorizationToken)) {
      requestContext.getHeaders().add(HttpHeaders.AUTHORIZATION, authorizationToken);
    }
  }
}
