package org.mule.apidesigner.exceptions;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

/**
 * Thrown by every resource call whose answer is not 2xx; carries the status, its reason, the
 * answer's headers and the answer itself.
 */
public class ApiDesignerXapiException extends RuntimeException {

    private final int statusCode;
    private final String reason;
    private final MultivaluedMap<String, String> headers;
    private final Response response;

    public ApiDesignerXapiException(int statusCode, String reason, MultivaluedMap<String, String> headers, Response response) {
        super(statusCode + " " + reason);
        this.statusCode = statusCode;
        this.reason = reason;
        this.headers = headers;
        this.response = response;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReason() {
        return reason;
    }

    public MultivaluedMap<String, String> getHeaders() {
        return headers;
    }

    public Response getResponse() {
        return response;
    }
}
