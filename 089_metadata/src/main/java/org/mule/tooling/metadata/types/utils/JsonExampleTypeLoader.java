/*
 * Infers a metadata type from a sample JSON document by scanning it once with a hand-written
 * recursive parser. load resets the shared cursor and has value() build the root into a
 * JSON-format builder. It then requires that only whitespace is left. value() picks a branch from
 * the next character and drives the builder, while string(), expect() and peek() move the same
 * cursor. Malformed input throws IllegalArgumentException.
 */
package org.mule.tooling.metadata.types.utils;

import java.util.Optional;

import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

/**
 * Loads the type of a JSON example: objects with their fields, arrays of the type of their first item (Any when
 * empty), strings, numbers, booleans, and Any for null. The identifier is not used.
 */
public class JsonExampleTypeLoader implements TypeLoader {

    private final String example;
    /**
     * The cursor is shared by every helper method. Only load resets it, so each load reads the
     * example again from the start.
     */
    private int position;

    public JsonExampleTypeLoader(String example) {
        this.example = example;
    }

    @Override
    public Optional<MetadataType> load(String typeIdentifier) {
        position = 0;
        BaseTypeBuilder builder = BaseTypeBuilder.create(MetadataFormat.JSON);
        value(builder);
        skipSpaces();
        // Trailing content is rejected: for "1 2" the cursor stops at 2 after the number and its
        // space, and load throws.
        if (position != example.length()) {
            throw new IllegalArgumentException("Unexpected content at " + position);
        }
        return Optional.of(builder.build());
    }

    private void value(BaseTypeBuilder builder) {
        skipSpaces();
        char c = peek();
        if (c == '{') {
            ObjectTypeBuilder object = builder.objectType();
            position++;
            skipSpaces();
            while (peek() != '}') {
                String key = string();
                expect(':');
                value(object.addField().key(key).value());
                skipSpaces();
                if (peek() == ',') {
                    position++;
                    skipSpaces();
                } else if (peek() != '}') {
                    throw new IllegalArgumentException("',' or '}' expected at " + position);
                }
            }
            position++;
        } else if (c == '[') {
            position++;
            skipSpaces();
            // Only the first item builds the item type. Later items go into throwaway builders,
            // only to be checked and skipped, so [1, "a"] is an array of numbers.
            BaseTypeBuilder item = builder.arrayType().of();
            if (peek() == ']') {
                item.anyType();
            }
            boolean first = true;
            while (peek() != ']') {
                value(first ? item : BaseTypeBuilder.create(MetadataFormat.JSON));
                first = false;
                skipSpaces();
                if (peek() == ',') {
                    position++;
                } else if (peek() != ']') {
                    throw new IllegalArgumentException("',' or ']' expected at " + position);
                }
            }
            position++;
        } else if (c == '"') {
            string();
            builder.stringType();
        } else if (example.startsWith("true", position) || example.startsWith("false", position)) {
            position += peek() == 't' ? 4 : 5;
            builder.booleanType();
        } else if (example.startsWith("null", position)) {
            position += 4;
            builder.anyType();
        } else if (c == '-' || Character.isDigit(c)) {
            // A number takes every following sign, digit, dot or exponent character without
            // checking their order, so -1.5e3 is read as a whole.
            while (position < example.length() && "+-.eE0123456789".indexOf(example.charAt(position)) >= 0) {
                position++;
            }
            builder.numberType();
        } else {
            throw new IllegalArgumentException("JSON value expected at " + position);
        }
    }

    private String string() {
        skipSpaces();
        if (peek() != '"') {
            throw new IllegalArgumentException("'\"' expected at " + position);
        }
        StringBuilder value = new StringBuilder();
        position++;
        // peek returns 0 past the end, so an unterminated string stays in the loop until the
        // length check throws.
        while (peek() != '"') {
            if (position >= example.length()) {
                throw new IllegalArgumentException("Unterminated string");
            }
            // After a backslash, the next character is kept literally: \" gives a quote, and no
            // other escape is translated.
            if (example.charAt(position) == '\\') {
                position++;
            }
            value.append(example.charAt(position++));
        }
        position++;
        return value.toString();
    }

    private void expect(char c) {
        skipSpaces();
        if (peek() != c) {
            throw new IllegalArgumentException("'" + c + "' expected at " + position);
        }
        position++;
    }

    private char peek() {
        return position < example.length() ? example.charAt(position) : 0;
    }

    private void skipSpaces() {
        while (position < example.length() && Character.isWhitespace(example.charAt(position))) {
            position++;
        }
    }
}
