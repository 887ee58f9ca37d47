/*
 * Unchecked JAX-RS exception whose message puts the caller's text first, then the server payload
 * on its own lines.
 */
package org.mule.tooling.core.auth;

import javax.ws.rs.WebApplicationException;

public class UnauthorizedException extends WebApplicationException {

    private static final long serialVersionUID = 4659091644883323162L;

    public UnauthorizedException(String msg, String payload) {
        super(msg + "\nServer Payload:\n" + payload);
    }

}
