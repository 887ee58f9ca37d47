/*
 * Holds a wildcard filter's pattern and case-sensitivity flag on top of the base filter fields. It
 * reads and writes both under their own keys, after the base class handles its own keys.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.wildcard;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.pattern.filter.BaseFilterProperties;

public class WildcardFilterProperties extends BaseFilterProperties {

    public static final String FILTER_WILDCARD_PATTERN = "filter.wildcard.pattern";
    public static final String FILTER_WILDCARD_CASE_SENSITIVE = "filter.wildcard.casesensitive";

    private String pattern;
    /**
     * Defaults to true, both here and when the key is absent on load.
     */
    private boolean caseSensitive = true;

    @Override
    public void loadFrom(PropertyCollectionMap props) {
        super.loadFrom(props);

        // A missing pattern key gives an empty string.
        setPattern(props.getProperty(FILTER_WILDCARD_PATTERN, ""));
        setCaseSensitive(props.getBooleanProperty(FILTER_WILDCARD_CASE_SENSITIVE, true));
    }

    @Override
    public void saveTo(PropertyCollectionMap props) {
        super.saveTo(props);
        props.addProperty(FILTER_WILDCARD_PATTERN, getPattern());
        // The flag is stored as the text "true" or "false".
        props.addProperty(FILTER_WILDCARD_CASE_SENSITIVE, String.valueOf(getCaseSensitive()));
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public boolean getCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }
}
