// Stand-in for outside code: the body of a request or response for one media type.
package org.tellanor.editor.compatibility.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BodyTypeWrapper {

    private final String mediaType;
    private final Map<Object, Object> node;

    public BodyTypeWrapper(String mediaType, Object declaration) {
        this.mediaType = mediaType;
        this.node = Nodes.map(declaration);
    }

    public String getMediaType() {
        return mediaType;
    }

    /**
     * The schema as written: a global schema's name or the schema itself (RAML 0.8 "schema", RAML 1.0 "type").
     */
    public String getSchema() {
        Object schema = node.containsKey("schema") ? node.get("schema") : node.get("type");
        return Nodes.text(schema);
    }

    public String getExample() {
        return Nodes.text(node.get("example"));
    }

    /**
     * The form's parameters by name (RAML 0.8 "formParameters", RAML 1.0 "properties"); a parameter may be declared
     * as a list of alternatives.
     */
    public Map<String, List<ParameterWrapper>> getFormParameters() {
        Map<String, List<ParameterWrapper>> parameters = new LinkedHashMap<>();
        Map<Object, Object> declared = Nodes.map(node.containsKey("formParameters") ? node.get("formParameters") : node.get("properties"));
        for (Map.Entry<Object, Object> entry : declared.entrySet()) {
            String name = String.valueOf(entry.getKey());
            List<ParameterWrapper> alternatives = new ArrayList<>();
            if (entry.getValue() instanceof List) {
                for (Object alternative : (List<?>) entry.getValue()) {
                    alternatives.add(new ParameterWrapper(name, alternative));
                }
            } else {
                alternatives.add(new ParameterWrapper(name, entry.getValue()));
            }
            parameters.put(name, alternatives);
        }
        return parameters;
    }

    /**
     * The bodies of a "body" node by media type; a body without media types takes the document's default one.
     */
    static Map<String, BodyTypeWrapper> bodies(Object bodyNode, String defaultMediaType) {
        Map<String, BodyTypeWrapper> bodies = new LinkedHashMap<>();
        Map<Object, Object> body = Nodes.map(bodyNode);
        boolean byMediaType = false;
        for (Object key : body.keySet()) {
            byMediaType |= String.valueOf(key).contains("/");
        }
        if (byMediaType) {
            for (Map.Entry<Object, Object> entry : body.entrySet()) {
                bodies.put(String.valueOf(entry.getKey()), new BodyTypeWrapper(String.valueOf(entry.getKey()), entry.getValue()));
            }
        } else if (bodyNode != null && defaultMediaType != null) {
            bodies.put(defaultMediaType, new BodyTypeWrapper(defaultMediaType, bodyNode));
        }
        return bodies;
    }
}
