package org.mule.tooling.ui.modules.core.metadata.query;

/**
 * The languages a query attribute may be written in. A saved value starts with its language's prefix, so
 * "dsql:SELECT Id FROM Account" is DSQL and a value without the prefix is the connector's native query.
 */
public enum QueryLanguage {
    DSQL("dsql:", "DataSense Query Language"), NATIVE("", "Native Query Language");

    private final String prefix;
    private final String label;

    private QueryLanguage(String prefix, String label) {
        this.prefix = prefix;
        this.label = label;
    }

    public String getPrefix() {
        return prefix;
    }

    /** The name shown in the language combo. */
    @Override
    public String toString() {
        return label;
    }
}
