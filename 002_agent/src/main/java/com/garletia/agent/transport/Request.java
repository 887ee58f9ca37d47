/*
 * Mutable description of one request: method, resource, media types, query parameters, headers,
 * properties and body, with GET and application/json as defaults. The getters return the stored
 * maps and array themselves, so callers edit them in place, and the setters keep the caller's
 * object without copying. resolveResourceTemplate rewrites the resource, so setResource must be
 * called before it.
 */
package com.garletia.agent.transport;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.text.StrSubstitutor;

public class Request {

    private String rootSource;
    private String method = "GET";
    private String resource;
    /**
     * Starts as an empty array rather than null, so iterating an unset value is harmless.
     */
    private String[] acceptedTypes = new String[0];
    private String type = "application/json";
    private Map<String, String> queryParams = new HashMap<>();
    private Map<String, String> headers = new HashMap<>();
    private Map<String, Object> properties = new HashMap<>();
    private Object body;

    public void setAcceptedTypes(String... acceptedTypes) {
        this.acceptedTypes = acceptedTypes;
    }

    public String getMethod() {
        return method;
    }

    public String getResource() {
        return resource;
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }


    public Object getBody() {
        return body;
    }

    public String[] getAcceptedTypes() {
        return acceptedTypes;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setQueryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getRootSource() {
        // An unset root is reported as empty text, so callers can prepend it without a null check.
        return rootSource == null ? "" : rootSource;
    }

    public void setRootSource(String rootSource) {
        this.rootSource = rootSource;
    }

    /**
     * Replaces each {key} in the resource with its URL-encoded value, so /apps/{name} with name=my
     * app becomes /apps/my+app. Placeholders with no matching key stay as written. The resource is
     * overwritten, so a second call only sees what the first one left.
     */
    public void resolveResourceTemplate(Map<String, String> params) throws UnsupportedEncodingException {
        if (resource == null) {
            throw new IllegalStateException("There is no resource template defined.");
        }

        StrSubstitutor sub = new StrSubstitutor(encodeValues(params), "{", "}");
        resource = sub.replace(resource);
    }

    private Map encodeValues(Map<String, String> params) throws UnsupportedEncodingException {
        Map encodedMap = new HashMap();

        for (String key : params.keySet()) {
            // Encodes as UTF-8, which every JVM supports; a null value makes encode throw
            // NullPointerException.
            encodedMap.put(key, URLEncoder.encode(params.get(key), "UTF-8"));
        }

        return encodedMap;
    }


}
