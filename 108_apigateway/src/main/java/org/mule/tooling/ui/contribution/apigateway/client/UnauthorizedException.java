/*
 * Unchecked JAX-RS exception whose message joins the given text and the raw server payload under a
 * Server Payload heading.
 */
package org.mule.tooling.ui.contribution.apigateway.client;

import javax.ws.rs.WebApplicationException;

public class UnauthorizedException extends WebApplicationException {

    private static final long serialVersionUID = 4659091644883323162L;

    public UnauthorizedException(String msg, String payload) {
        super(msg + "\nServer Payload:\n" + payload);
    }
}
