/*
 * Wraps the JSON the iON service returns for a domain and reads fields from it. A private subclass
 * built on a MissingNode stands for a domain the service reported as absent, and its exists
 * answers false. Field lookups use Jackson's findValue, which searches the whole tree for the
 * first field with that name, not just the top level.
 */
package org.mule.tooling.ion;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.MissingNode;
import org.codehaus.jackson.type.TypeReference;

public class DomainInfo {

    public static DomainInfo infoForNonexistentDomain() {
        return new NonexistentDomainInfo();
    }
    
    private JsonNode jsonNode;

    public DomainInfo(JsonNode node) {
        this.jsonNode = node;
    }
    
    public boolean exists() {
        return true;
    }

    public int getNumberOfWorkers() {
        return getValueFromNode("workers").getValueAsInt();
    }

    public String getDescription() {
        // A missing description reads as an empty string, which matches the default description in
        // IONSettings, so the two compare equal.
        return getValueFromNode("description") != null ? getValueFromNode("description").getValueAsText() : "";
    }

    public Map<String, String> getProperties() throws JsonParseException, JsonMappingException, IOException {
        ObjectMapper mapper = new ObjectMapper();
        TypeReference<LinkedHashMap<String, String>> typeRef = new TypeReference<LinkedHashMap<String, String>>() {
        };
        JsonNode propertiesNode = getValueFromNode("properties");

        // With no properties field the result is an empty map; Map equality ignores order and
        // class, so it equals an empty settings map.
        if (propertiesNode != null) {
            return mapper.readValue(getValueFromNode("properties"), typeRef);
        } else {
            return new HashMap<String, String>();
        }
    }
    
    private JsonNode getValueFromNode(String value) {
        return jsonNode.findValue(value);
    }

    private static class NonexistentDomainInfo extends DomainInfo {

        public NonexistentDomainInfo() {
            // On a MissingNode, findValue returns null, so getDescription gives "" and
            // getProperties gives an empty map.
            super(MissingNode.getInstance());
        }

        @Override
        public boolean exists() {
            return false;
        }
    }
}
