// Stand-in for outside code: one response of a RAML method.
package org.tellanor.editor.compatibility.model;

import java.util.Map;

public class ResponseWrapper {

    private final Map<String, BodyTypeWrapper> body;

    ResponseWrapper(Object declaration, String defaultMediaType) {
        this.body = BodyTypeWrapper.bodies(Nodes.map(declaration).get("body"), defaultMediaType);
    }

    public Map<String, BodyTypeWrapper> getBody() {
        return body;
    }
}
