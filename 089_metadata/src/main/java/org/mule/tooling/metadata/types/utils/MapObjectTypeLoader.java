/*
 * Builds a metadata type from a description laid out by indentation. load drops blank lines and
 * lines starting with '#'. type() then scans the lines at one indentation for "type:" and
 * "properties:". If it finds properties, it builds an object with one field for each line of the
 * block below; otherwise it builds the simple type that type names. A field with an empty value is
 * read by calling type() again on its more indented block. Indentation counts leading spaces only.
 */
package org.mule.tooling.metadata.types.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

/**
 * Loads the Java type of a RAML data type written as a map: "type: string" for a simple type, or "properties:" with
 * one indented "name: type" (or "name:" followed by an indented "type: ...") line a field; a name ending in "?" is
 * optional. The identifier is not used: the content declares one type.
 */
public class MapObjectTypeLoader implements TypeLoader {

    private final String content;
    private final MetadataFormat format;

    public MapObjectTypeLoader(String content) {
        this(content, MetadataFormat.JAVA);
    }

    /** Builds the type in the given format. */
    protected MapObjectTypeLoader(String content, MetadataFormat format) {
        this.content = content;
        this.format = format;
    }

    @Override
    public Optional<MetadataType> load(String typeIdentifier) {
        List<String> lines = new ArrayList<>();
        for (String line : content.split("\\r?\\n")) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                lines.add(line);
            }
        }
        BaseTypeBuilder builder = BaseTypeBuilder.create(format);
        // For empty content, indent returns -1 and type() finds nothing, so load returns empty.
        return type(builder, lines, 0, indent(lines, 0)) ? Optional.of(builder.build()) : Optional.empty();
    }

    /** Reads the type of the map whose lines start at the given one with the given indentation. */
    private boolean type(BaseTypeBuilder builder, List<String> lines, int from, int indent) {
        String type = null;
        int properties = -1;
        // Only lines at exactly this indentation count, and deeper ones belong to nested maps. The
        // scan stops at the first line with less indentation, and a later type: line overrides an
        // earlier one.
        for (int i = from; i < lines.size() && indent(lines, i) >= indent; i++) {
            if (indent(lines, i) != indent) {
                continue;
            }
            String line = lines.get(i).trim();
            if (line.startsWith("type:")) {
                type = line.substring(5).trim();
            } else if (line.equals("properties:")) {
                // Points at the first line of the field block. When "properties:" is the last
                // line, this equals lines.size(), and the map falls back to its type.
                properties = i + 1;
            }
        }
        // properties takes precedence over type, so "type: object" next to properties still builds
        // an object.
        if (properties >= 0 && properties < lines.size()) {
            ObjectTypeBuilder object = builder.objectType();
            // The field indentation is taken from the first line under properties.
            int fieldIndent = indent(lines, properties);
            for (int i = properties; i < lines.size() && indent(lines, i) >= fieldIndent; i++) {
                if (indent(lines, i) != fieldIndent) {
                    continue;
                }
                String line = lines.get(i).trim();
                String name = line.substring(0, line.indexOf(':')).trim();
                String value = line.substring(line.indexOf(':') + 1).trim();
                // For example, "tags?: string[]" gives an optional field tags whose value is an
                // array of strings.
                boolean optional = name.endsWith("?");
                BaseTypeBuilder field = object.addField().key(optional ? name.substring(0, name.length() - 1) : name)
                        .required(!optional).value();
                if (!value.isEmpty()) {
                    simple(field, value);
                } else if (i + 1 >= lines.size() || indent(lines, i + 1) <= fieldIndent
                        || !type(field, lines, i + 1, indent(lines, i + 1))) {
                    field.stringType();
                }
            }
            return true;
        }
        if (type == null) {
            return false;
        }
        simple(builder, type);
        return true;
    }

    private static void simple(BaseTypeBuilder builder, String type) {
        if (type.endsWith("[]")) {
            // Each [] suffix adds one array level, so "number[][]" is an array of arrays of
            // numbers.
            simple(builder.arrayType().of(), type.substring(0, type.length() - 2));
            return;
        }
        switch (type) {
            case "string":
                builder.stringType();
                break;
            case "number":
                builder.numberType();
                break;
            case "integer":
                // integer is a number type marked as integer.
                builder.numberType().integer();
                break;
            case "boolean":
                builder.booleanType();
                break;
            case "date-only":
                builder.dateType();
                break;
            case "datetime":
            case "datetime-only":
                builder.dateTimeType();
                break;
            case "time-only":
                builder.timeType();
                break;
            case "file":
                builder.binaryType();
                break;
            case "nil":
                builder.nullType();
                break;
            default:
                // Any name not listed above, such as a user-declared type, becomes Any.
                builder.anyType();
        }
    }

    private static int indent(List<String> lines, int index) {
        if (index >= lines.size()) {
            // Past the end, the indentation is -1, which is below any real line's.
            return -1;
        }
        String line = lines.get(index);
        int indent = 0;
        // Only spaces count, so a tab ends the indentation.
        while (indent < line.length() && line.charAt(indent) == ' ') {
            indent++;
        }
        return indent;
    }
}
