// Stand-in for outside code: the model of a RAML document (title, base URI, version, resources, schemas, security).
package org.tellanor.editor.compatibility.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RamlWrapper {

    private final Map<Object, Object> root;

    @SuppressWarnings("unchecked")
    public RamlWrapper(Map<String, Object> root) {
        this.root = (Map<Object, Object>) (Map<?, ?>) root;
    }

    public String getTitle() {
        return Nodes.text(root.get("title"));
    }

    public String getBaseUri() {
        return Nodes.text(root.get("baseUri"));
    }

    public String getVersion() {
        return Nodes.text(root.get("version"));
    }

    /**
     * The full path of every resource, parents before their children, in the order written.
     */
    public List<String> flattenResourcePaths() {
        List<String> paths = new ArrayList<>();
        for (ResourceWrapper resource : allResources()) {
            paths.add(resource.getUri());
        }
        return paths;
    }

    /**
     * The resource at that full path; null when there is none.
     */
    public ResourceWrapper getResource(String path) {
        for (ResourceWrapper resource : allResources()) {
            if (resource.getUri().equals(path)) {
                return resource;
            }
        }
        return null;
    }

    /**
     * The global schemas by name: RAML 0.8's "schemas" (a list of maps or a map) and RAML 1.0's "schemas" and
     * "types"; a declaration that is no text is given as JSON.
     */
    public Map<String, String> getConsolidatedSchemas() {
        Map<String, String> schemas = new LinkedHashMap<>();
        for (String key : new String[] {"schemas", "types"}) {
            Object declared = root.get(key);
            List<?> groups = declared instanceof List ? (List<?>) declared : java.util.Collections.singletonList(declared);
            for (Object group : groups) {
                for (Map.Entry<Object, Object> entry : Nodes.map(group).entrySet()) {
                    Object schema = entry.getValue();
                    Object type = Nodes.map(schema).get("type");
                    schemas.put(String.valueOf(entry.getKey()), Nodes.text(type instanceof String ? type : schema));
                }
            }
        }
        return schemas;
    }

    /**
     * The security schemes the document declares, in the order written.
     */
    public List<SecurityWrapper> getSecurityOptions() {
        List<SecurityWrapper> options = new ArrayList<>();
        Object declared = root.get("securitySchemes");
        List<?> groups = declared instanceof List ? (List<?>) declared : java.util.Collections.singletonList(declared);
        for (Object group : groups) {
            for (Map.Entry<Object, Object> entry : Nodes.map(group).entrySet()) {
                options.add(new SecurityWrapper(String.valueOf(entry.getKey()), entry.getValue()));
            }
        }
        return options;
    }

    private List<ResourceWrapper> allResources() {
        String mediaType = Nodes.text(root.get("mediaType"));
        List<ResourceWrapper> all = new ArrayList<>();
        List<ResourceWrapper> level = new ResourceWrapper("", root, null, mediaType).getResources();
        collect(level, all);
        return all;
    }

    private static void collect(List<ResourceWrapper> resources, List<ResourceWrapper> all) {
        for (ResourceWrapper resource : resources) {
            all.add(resource);
            collect(resource.getResources(), all);
        }
    }
}
