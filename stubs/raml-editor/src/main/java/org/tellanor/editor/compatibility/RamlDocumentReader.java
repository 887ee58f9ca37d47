// Stand-in for outside code: reads a RAML document (0.8 or 1.0) as YAML through a resource loader, following its
// !include references, and collects the errors it meets.
package org.tellanor.editor.compatibility;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.tellanor.editor.compatibility.validation.ErrorInfoWrapper;
import org.tellanor.editor.compatibility.validation.ValidationResultWrapper;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.AbstractConstruct;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.Mark;
import org.yaml.snakeyaml.error.MarkedYAMLException;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.error.YAMLException;

class RamlDocumentReader {

    private static final Pattern HEADER = Pattern.compile("#%RAML (0\\.8|1\\.0)\\b.*");
    private static final Tag INCLUDE = new Tag("!include");

    private final ResourceLoaderCompatibilityWrapper loader;
    private final List<ValidationResultWrapper> errors = new ArrayList<>();

    RamlDocumentReader(ResourceLoaderCompatibilityWrapper loader) {
        this.loader = loader;
    }

    List<ValidationResultWrapper> getErrors() {
        return errors;
    }

    /**
     * The root document's YAML tree, includes resolved; null when it could not be read.
     */
    @SuppressWarnings("unchecked")
    Map<String, Object> readRoot(String location) {
        String text = fetch(location);
        if (text == null) {
            error("RAML not found: " + location, null, -1, -1);
            return null;
        }
        String firstLine = text.split("\\r?\\n", 2)[0].trim();
        if (!HEADER.matcher(firstLine).matches()) {
            error("Invalid RAML header: the first line must be '#%RAML 0.8' or '#%RAML 1.0'", null, 1, 1);
            return null;
        }
        Object root = parse(text, location, null);
        if (root == null && errors.isEmpty()) {
            error("Empty RAML document", null, -1, -1);
        } else if (root != null && !(root instanceof Map)) {
            error("The RAML document must be a map", null, 2, 1);
            return null;
        } else if (root instanceof Map && !((Map<String, Object>) root).containsKey("title")) {
            error("Missing required field 'title'", null, -1, -1);
        }
        return root instanceof Map ? (Map<String, Object>) root : null;
    }

    private Object parse(String text, final String location, final String includeName) {
        LoaderOptions options = new LoaderOptions();
        SafeConstructor constructor = new SafeConstructor(options) {
            {
                yamlConstructors.put(INCLUDE, new AbstractConstruct() {
                    @Override
                    public Object construct(Node node) {
                        String reference = constructScalar((ScalarNode) node);
                        Mark mark = node.getStartMark();
                        return include(location, reference, includeName, mark.getLine() + 1, mark.getColumn() + 1);
                    }
                });
            }
        };
        try {
            return new Yaml(constructor).load(text);
        } catch (MarkedYAMLException e) {
            Mark mark = e.getProblemMark() != null ? e.getProblemMark() : e.getContextMark();
            error(e.getProblem() != null ? e.getProblem() : e.getMessage(), includeName, mark != null ? mark.getLine() + 1 : -1,
                    mark != null ? mark.getColumn() + 1 : -1);
        } catch (YAMLException e) {
            error(e.getMessage(), includeName, -1, -1);
        }
        return null;
    }

    private Object include(String from, String reference, String includeName, int line, int column) {
        String location = resolve(from, reference);
        String text = fetch(location);
        if (text == null) {
            error("Include not found: " + reference, includeName, line, column);
            return null;
        }
        String lower = reference.toLowerCase();
        if (lower.endsWith(".raml") || lower.endsWith(".yaml") || lower.endsWith(".yml")) {
            return parse(text, location, reference);
        }
        return text;
    }

    static String resolve(String from, String reference) {
        try {
            URI referenceUri = new URI(reference);
            if (referenceUri.isAbsolute()) {
                return reference;
            }
            URI base = new URI(from);
            if (base.isAbsolute()) {
                return base.resolve(referenceUri).toString();
            }
        } catch (Exception e) {
            // not a URI: taken as a path below
        }
        int slash = from.lastIndexOf('/');
        return slash < 0 ? reference : from.substring(0, slash + 1) + reference;
    }

    private String fetch(String location) {
        InputStream content = loader.fetchResource(location);
        if (content == null) {
            return null;
        }
        try (InputStream in = content) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private void error(String message, String includeName, int line, int column) {
        errors.add(new ValidationResultWrapper(message, new ErrorInfoWrapper(includeName, line, column)));
    }
}
