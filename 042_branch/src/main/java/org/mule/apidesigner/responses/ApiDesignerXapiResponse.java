package org.mule.apidesigner.responses;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

/**
 * A successful answer: the read body (null when the call reads none), the headers and the answer.
 */
public class ApiDesignerXapiResponse<T> {

    private final T body;
    private final MultivaluedMap<String, String> headers;
    private final Response response;

    public ApiDesignerXapiResponse(T body, MultivaluedMap<String, String> headers, Response response) {
        this.body = body;
        this.headers = headers;
        this.response = response;
    }

    public T getBody() {
        return body;
    }

    public MultivaluedMap<String, String> getHeaders() {
        return headers;
    }

    public Response getResponse() {
        return response;
    }
}
