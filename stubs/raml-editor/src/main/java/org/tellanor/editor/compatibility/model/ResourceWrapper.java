// Stand-in for outside code: one resource of a RAML document, at its full path.
package org.tellanor.editor.compatibility.model;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourceWrapper {

    private static final Pattern URI_PARAMETER = Pattern.compile("\\{([^}/]+)}");

    private final String path;
    private final Map<Object, Object> node;
    private final ResourceWrapper parent;
    private final String defaultMediaType;

    ResourceWrapper(String path, Object declaration, ResourceWrapper parent, String defaultMediaType) {
        this.path = path;
        this.node = Nodes.map(declaration);
        this.parent = parent;
        this.defaultMediaType = defaultMediaType;
    }

    public String getUri() {
        return path;
    }

    /**
     * The methods the resource declares, upper case, in the order written.
     */
    public List<String> getActionNames() {
        List<String> names = new ArrayList<>();
        for (Object key : node.keySet()) {
            String name = String.valueOf(key).toUpperCase(Locale.ENGLISH);
            if (isMethod(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * The resource's method of that name (any case); null when the resource doesn't declare it.
     *
     * @throws IllegalArgumentException when the name is no HTTP method
     */
    public ActionWrapper getAction(String method) {
        MethodType type = MethodType.valueOf(method.toUpperCase(Locale.ENGLISH));
        for (Map.Entry<Object, Object> entry : node.entrySet()) {
            if (type.name().equalsIgnoreCase(String.valueOf(entry.getKey()))) {
                return new ActionWrapper(entry.getValue(), defaultMediaType);
            }
        }
        return null;
    }

    /**
     * Each parameter of the full path, in order, with its declaration on this resource or the nearest parent that
     * declares it; absent when none does.
     */
    public Map<String, Optional<ParameterWrapper>> getResolvedUriParameters() {
        Map<String, Optional<ParameterWrapper>> parameters = new LinkedHashMap<>();
        Matcher matcher = URI_PARAMETER.matcher(path);
        while (matcher.find()) {
            String name = matcher.group(1);
            ParameterWrapper declared = null;
            for (ResourceWrapper resource = this; resource != null && declared == null; resource = resource.parent) {
                Map<Object, Object> uriParameters = Nodes.map(resource.node, "uriParameters");
                if (uriParameters.containsKey(name)) {
                    declared = new ParameterWrapper(name, uriParameters.get(name));
                }
            }
            parameters.put(name, Optional.fromNullable(declared));
        }
        return parameters;
    }

    /**
     * The nested resources, each at its full path.
     */
    List<ResourceWrapper> getResources() {
        List<ResourceWrapper> resources = new ArrayList<>();
        for (Map.Entry<Object, Object> entry : node.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (key.startsWith("/")) {
                resources.add(new ResourceWrapper(path + key, entry.getValue(), this, defaultMediaType));
            }
        }
        return resources;
    }

    private static boolean isMethod(String name) {
        for (MethodType type : MethodType.values()) {
            if (type.name().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
