// Stand-in for outside code: one method of a RAML resource.
package org.tellanor.editor.compatibility.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionWrapper {

    private final Map<Object, Object> node;
    private final String defaultMediaType;

    ActionWrapper(Object declaration, String defaultMediaType) {
        this.node = Nodes.map(declaration);
        this.defaultMediaType = defaultMediaType;
    }

    public Map<String, ParameterWrapper> getQueryParameters() {
        return parameters("queryParameters");
    }

    public Map<String, ParameterWrapper> getHeaders() {
        return parameters("headers");
    }

    /**
     * The request bodies by media type.
     */
    public Map<String, BodyTypeWrapper> getBody() {
        return BodyTypeWrapper.bodies(node.get("body"), defaultMediaType);
    }

    /**
     * The responses by status code.
     */
    public Map<String, ResponseWrapper> getResponses() {
        Map<String, ResponseWrapper> responses = new LinkedHashMap<>();
        for (Map.Entry<Object, Object> entry : Nodes.map(node, "responses").entrySet()) {
            responses.put(String.valueOf(entry.getKey()), new ResponseWrapper(entry.getValue(), defaultMediaType));
        }
        return responses;
    }

    private Map<String, ParameterWrapper> parameters(String key) {
        Map<String, ParameterWrapper> parameters = new LinkedHashMap<>();
        for (Map.Entry<Object, Object> entry : Nodes.map(node, key).entrySet()) {
            String name = String.valueOf(entry.getKey());
            parameters.put(name, new ParameterWrapper(name, entry.getValue()));
        }
        return parameters;
    }
}
