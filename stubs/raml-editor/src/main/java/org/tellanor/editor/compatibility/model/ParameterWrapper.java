// Stand-in for outside code: a named parameter of a RAML document (URI, query, header or form parameter).
package org.tellanor.editor.compatibility.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.mule.common.metadata.datatype.DataType;

public class ParameterWrapper {

    private final String name;
    private final Map<Object, Object> node;
    private final String type;

    /**
     * @param declaration the parameter's map, or its type name alone (RAML 1.0's short form)
     */
    public ParameterWrapper(String name, Object declaration) {
        this.name = name;
        this.node = Nodes.map(declaration);
        this.type = declaration instanceof String ? (String) declaration : Nodes.text(node.get("type"));
    }

    public String getDisplayName() {
        String displayName = Nodes.text(node.get("displayName"));
        return displayName != null ? displayName : name;
    }

    public String getDescription() {
        return Nodes.text(node.get("description"));
    }

    public String getExample() {
        return Nodes.text(node.get("example"));
    }

    public String getDefaultValue() {
        return Nodes.text(node.get("default"));
    }

    public List<String> getEnumeration() {
        List<String> values = new ArrayList<>();
        Object enumeration = node.get("enum");
        if (enumeration instanceof List) {
            for (Object value : (List<?>) enumeration) {
                values.add(Nodes.text(value));
            }
        }
        return values;
    }

    /**
     * ENUM when the parameter lists its values, else the type its RAML type names (STRING by default).
     */
    public DataType getDataType() {
        if (node.get("enum") instanceof List) {
            return DataType.ENUM;
        }
        if (type == null) {
            return DataType.STRING;
        }
        switch (type) {
            case "number":
                return DataType.NUMBER;
            case "integer":
                return DataType.INTEGER;
            case "boolean":
                return DataType.BOOLEAN;
            case "date":
            case "date-only":
            case "time-only":
            case "datetime":
            case "datetime-only":
                return DataType.DATE_TIME;
            case "file":
                return DataType.UNKNOWN;
            default:
                return DataType.STRING;
        }
    }
}
