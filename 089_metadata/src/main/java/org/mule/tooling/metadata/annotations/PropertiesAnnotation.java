/*
 * Custom type annotation that carries a string-to-string property map, with constants giving the
 * keys that callers look up through getValue.
 */
package org.mule.tooling.metadata.annotations;

import java.util.Map;
import java.util.Optional;

public class PropertiesAnnotation implements CustomTypeAnnotation {

    public static final String SEPARATOR_PROPERTY = "separator";
    public static final String QUOTE_PROPERTY = "quote";
    public static final String HEADER_PROPERTY = "header";
    public static final String ROWS_TO_IGNORE_PROPERTY = "headerLineNumber";
    public static final String IS_QUOTED_STRING_PROPERTY = "isQuotedString";
    public static final String RECORD_PARSING = "recordParsing";

    private Map<String, String> properties;

    public PropertiesAnnotation(Map<String, String> properties) {
        // The map is stored as given and getProperties returns that same reference, so later
        // changes made through either are visible to both.
        this.properties = properties;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public Optional<String> getValue(String propertyName) {
        // An absent key and a key mapped to null both give Optional.empty(). A null map makes this
        // throw NullPointerException.
        return Optional.ofNullable(this.properties.get(propertyName));
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }
}
