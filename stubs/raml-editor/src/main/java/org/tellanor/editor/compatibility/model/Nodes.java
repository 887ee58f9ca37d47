// Stand-in for outside code: reading the YAML tree of a RAML document.
package org.tellanor.editor.compatibility.model;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class Nodes {

    private Nodes() {
    }

    @SuppressWarnings("unchecked")
    static Map<Object, Object> map(Object node) {
        return node instanceof Map ? (Map<Object, Object>) node : Collections.emptyMap();
    }

    static Map<Object, Object> map(Map<?, ?> parent, String key) {
        return map(parent.get(key));
    }

    /**
     * A scalar as text, a map or list as JSON, null as null.
     */
    static String text(Object node) {
        if (node == null || node instanceof String) {
            return (String) node;
        }
        if (node instanceof Map || node instanceof List) {
            StringBuilder json = new StringBuilder();
            json(node, json);
            return json.toString();
        }
        return String.valueOf(node);
    }

    private static void json(Object node, StringBuilder out) {
        if (node instanceof Map) {
            out.append('{');
            Iterator<? extends Map.Entry<?, ?>> entries = ((Map<?, ?>) node).entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<?, ?> entry = entries.next();
                quote(String.valueOf(entry.getKey()), out);
                out.append(':');
                json(entry.getValue(), out);
                out.append(entries.hasNext() ? "," : "");
            }
            out.append('}');
        } else if (node instanceof List) {
            out.append('[');
            Iterator<?> items = ((List<?>) node).iterator();
            while (items.hasNext()) {
                json(items.next(), out);
                out.append(items.hasNext() ? "," : "");
            }
            out.append(']');
        } else if (node == null || node instanceof Number || node instanceof Boolean) {
            out.append(node);
        } else {
            quote(String.valueOf(node), out);
        }
    }

    private static void quote(String value, StringBuilder out) {
        out.append('"');
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c == '\n') {
                out.append("\\n");
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        out.append('"');
    }
}
