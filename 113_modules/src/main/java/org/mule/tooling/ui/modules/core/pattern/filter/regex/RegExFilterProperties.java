/*
 * Holds the regex pattern of a filter on top of the base filter fields. It reads the pattern from
 * a property map and writes it back under one key, after the base class handles its own keys.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.regex;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.pattern.filter.BaseFilterProperties;

public class RegExFilterProperties extends BaseFilterProperties {

    public static final String FILTER_REGEX_PATTERN = "filter.regex.pattern";

    private String pattern;

    @Override
    public void loadFrom(PropertyCollectionMap props) {
        super.loadFrom(props);
        // A missing key gives an empty pattern here rather than null.
        setPattern(props.getProperty(FILTER_REGEX_PATTERN, ""));
    }

    @Override
    public void saveTo(PropertyCollectionMap props) {
        super.saveTo(props);
        props.addProperty(FILTER_REGEX_PATTERN, getPattern());
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }


}
