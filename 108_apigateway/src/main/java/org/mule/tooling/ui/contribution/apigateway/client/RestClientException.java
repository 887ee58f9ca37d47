/*
 * Unchecked exception type that wraps a plain message in a JAX-RS WebApplicationException.
 */
package org.mule.tooling.ui.contribution.apigateway.client;

import javax.ws.rs.WebApplicationException;

public class RestClientException extends WebApplicationException {

    private static final long serialVersionUID = -2030595256902435552L;

    public RestClientException(String msg) {
        super(msg);
    }
}
