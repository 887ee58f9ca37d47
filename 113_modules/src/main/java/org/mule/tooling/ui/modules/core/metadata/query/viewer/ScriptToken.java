package org.mule.tooling.ui.modules.core.metadata.query.viewer;

/**
 * One token of a query script: its kind and its text as written.
 */
public class ScriptToken {

    private final ScriptTokenType type;
    private final String value;

    public ScriptToken(ScriptTokenType type, String value) {
        this.type = type;
        this.value = value;
    }

    public ScriptTokenType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return type + ":" + value;
    }
}
