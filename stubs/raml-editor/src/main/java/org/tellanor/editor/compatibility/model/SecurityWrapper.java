// Stand-in for outside code: a security scheme a RAML document declares.
package org.tellanor.editor.compatibility.model;

import java.util.List;
import java.util.Map;

public class SecurityWrapper {

    public enum Type {
        BASIC_AUTH, DIGEST_AUTH, OAUTH2_CODE, OAUTH2_CREDENTIALS, OAUTH2_OTHER, OAUTH1, OTHER
    }

    private final String name;
    private final Map<Object, Object> node;

    SecurityWrapper(String name, Object declaration) {
        this.name = name;
        this.node = Nodes.map(declaration);
    }

    public String getName() {
        return name;
    }

    /**
     * The scheme's type; an OAuth 2.0 scheme is told apart by its first authorization grant it knows
     * (authorization code or client credentials).
     */
    public Type getType() {
        String type = Nodes.text(node.get("type"));
        if ("Basic Authentication".equals(type)) {
            return Type.BASIC_AUTH;
        }
        if ("Digest Authentication".equals(type)) {
            return Type.DIGEST_AUTH;
        }
        if ("OAuth 1.0".equals(type)) {
            return Type.OAUTH1;
        }
        if ("OAuth 2.0".equals(type)) {
            Object grants = Nodes.map(node, "settings").get("authorizationGrants");
            if (grants instanceof List) {
                for (Object grant : (List<?>) grants) {
                    String value = String.valueOf(grant);
                    if (value.equals("code") || value.equals("authorization_code")) {
                        return Type.OAUTH2_CODE;
                    }
                    if (value.equals("credentials") || value.equals("client_credentials")) {
                        return Type.OAUTH2_CREDENTIALS;
                    }
                }
            }
            return Type.OAUTH2_OTHER;
        }
        return Type.OTHER;
    }
}
