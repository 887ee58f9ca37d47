/*
 * Parses DataWeave type declarations back into metadata types. load first collects every "type
 * name = expression" line into an ordered map and picks one declaration. It then hands that
 * declaration's expression to a small recursive-descent Parser, which drives a BaseTypeBuilder in
 * the reader's format. The Parser resolves a name declared elsewhere in the script by starting a
 * new Parser on that declaration's text, sharing the same map. A malformed expression makes expect
 * or identifier throw IllegalArgumentException.
 */
package org.mule.tooling.metadata.types.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.builder.ArrayTypeBuilder;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

/**
 * Loads the types a DataWeave script declares ("type name = expression" lines, as {@link DataWeaveMetadataTypeWriter}
 * writes them): objects, arrays, the simple types and the names of types declared before. A union or intersection
 * is loaded as its first member. The identifier names the type; one that is not declared loads the script's only
 * type (nothing when it declares several), and a null identifier loads the last declared one.
 */
public class DataWeaveTypeReader implements TypeLoader {

    private final String script;
    private final MetadataFormat format;

    public DataWeaveTypeReader(String script, MetadataFormat format) {
        this.script = script;
        this.format = format;
    }

    @Override
    public Optional<MetadataType> load(String typeIdentifier) {
        Map<String, String> declarations = new LinkedHashMap<>();
        String last = null;
        // Splitting on \n with an optional \r accepts either line separator; a line that does not
        // start with "type " after trimming, such as the header, is ignored.
        for (String line : script.split("\\r?\\n")) {
            String declaration = line.trim();
            if (declaration.startsWith("type ") && declaration.contains("=")) {
                // The name is the text between "type " and the first '='. A later declaration of
                // the same name replaces the earlier one's expression but keeps its first position
                // in the LinkedHashMap.
                last = declaration.substring(5, declaration.indexOf('=')).trim();
                declarations.put(last, declaration.substring(declaration.indexOf('=') + 1).trim());
            }
        }
        // With declarations a and b, identifier a loads a, while identifier null or c falls back
        // to b, the last one declared.
        String name = typeIdentifier != null && declarations.containsKey(typeIdentifier) ? typeIdentifier : last;
        // The result is empty when the script declares nothing. It is also empty when an
        // identifier that is not declared would have to pick among several declarations:
        // identifier c with a and b gives empty, but with only b declared it loads b.
        if (name == null || (typeIdentifier != null && !typeIdentifier.equals(name) && declarations.size() > 1)) {
            return Optional.empty();
        }
        BaseTypeBuilder builder = BaseTypeBuilder.create(format);
        new Parser(declarations.get(name), declarations).type(builder);
        return Optional.of(builder.build());
    }

    /** The DataWeave name of a simple type kind of the builders ("String", "DateTime"...). */
    static String dataWeaveName(String kind) {
        // Any kind other than null or empty is returned unchanged, so it has to be spelled already
        // as DataWeave spells it.
        return kind == null || kind.isEmpty() ? "Any" : kind;
    }

    /**
     * Parser is an inner class because type() creates throwaway builders in the enclosing reader's
     * format.
     */
    private class Parser {

        private final String text;
        private final Map<String, String> declarations;
        /**
         * The index of the next unread character; peek returns 0 once it passes the end, which
         * stops every loop.
         */
        private int position;

        Parser(String text, Map<String, String> declarations) {
            this.text = text;
            this.declarations = declarations;
        }

        void type(BaseTypeBuilder builder) {
            skipSpaces();
            // An object starts with '{'; anything else has to start with a name, or identifier
            // throws.
            if (peek() == '{') {
                object(builder.objectType());
            } else {
                String name = identifier();
                if ("Array".equals(name)) {
                    expect('<');
                    ArrayTypeBuilder array = builder.arrayType();
                    // Array<...> recurses into the item builder, so Array<Array<String>> nests two
                    // array types.
                    type(array.of());
                    expect('>');
                } else {
                    simple(builder, name);
                }
            }
            skipSpaces();
            // a union or intersection is read as its first member
            while (peek() == '|' || peek() == '&') {
                position++;
                // Each further member goes into a fresh builder that is never built, only to move
                // the cursor past it; "String | Number" therefore yields a string type.
                type(BaseTypeBuilder.create(format));
                skipSpaces();
            }
        }

        private void object(ObjectTypeBuilder object) {
            expect('{');
            skipSpaces();
            while (peek() != '}') {
                // A key written in quotes, as the writer does for keys that are not identifiers,
                // is read by quoted(); any other key is read by identifier().
                String key = peek() == '"' ? quoted() : identifier();
                skipSpaces();
                boolean required = true;
                // A '?' between the key and ':' marks the field optional, as the writer emits it.
                if (peek() == '?') {
                    required = false;
                    position++;
                }
                expect(':');
                ObjectFieldTypeBuilder field = object.addField().key(key).required(required);
                type(field.value());
                skipSpaces();
                // The comma between fields is optional here, and the loop ends only at '}'. If the
                // text runs out first, identifier throws because no name is left.
                if (peek() == ',') {
                    position++;
                    skipSpaces();
                }
            }
            expect('}');
        }

        private void simple(BaseTypeBuilder builder, String name) {
            switch (name) {
                case "String":
                    builder.stringType();
                    break;
                case "Number":
                    builder.numberType();
                    break;
                case "Boolean":
                    builder.booleanType();
                    break;
                case "Date":
                    builder.dateType();
                    break;
                case "DateTime":
                    builder.dateTimeType();
                    break;
                case "Time":
                    builder.timeType();
                    break;
                case "Binary":
                    builder.binaryType();
                    break;
                case "Null":
                    builder.nullType();
                    break;
                default:
                    // A name declared in the script is expanded in place by parsing its
                    // declaration with the same map. An unknown name, including Any, becomes an
                    // any type.
                    if (declarations.containsKey(name)) {
                        new Parser(declarations.get(name), declarations).type(builder);
                    } else {
                        builder.anyType();
                    }
            }
        }

        private String identifier() {
            skipSpaces();
            int start = position;
            // A name is letters, digits and underscores; Character.isLetterOrDigit also accepts
            // letters outside ASCII.
            while (position < text.length() && (Character.isLetterOrDigit(text.charAt(position)) || text.charAt(position) == '_')) {
                position++;
            }
            if (start == position) {
                throw new IllegalArgumentException("Type expected at " + position + " in: " + text);
            }
            return text.substring(start, position);
        }

        private String quoted() {
            StringBuilder value = new StringBuilder();
            position++;
            while (position < text.length() && text.charAt(position) != '"') {
                // A backslash is dropped and the character after it is kept as it is, which undoes
                // the writer's escaping of quotes.
                if (text.charAt(position) == '\\') {
                    position++;
                }
                value.append(text.charAt(position++));
            }
            // Steps past the closing quote.
            position++;
            return value.toString();
        }

        private void expect(char c) {
            skipSpaces();
            if (peek() != c) {
                throw new IllegalArgumentException("'" + c + "' expected at " + position + " in: " + text);
            }
            position++;
        }

        private char peek() {
            // 0 stands for the end of text, and no character that expect looks for matches it.
            return position < text.length() ? text.charAt(position) : 0;
        }

        private void skipSpaces() {
            while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
                position++;
            }
        }
    }
}
