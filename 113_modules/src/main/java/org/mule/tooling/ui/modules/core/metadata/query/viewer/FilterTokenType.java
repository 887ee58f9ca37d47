/*
 * Token kinds that the filter script tokenizer assigns to scanned words.
 */
package org.mule.tooling.ui.modules.core.metadata.query.viewer;

public enum FilterTokenType implements ScriptTokenType {
    LOGICAL_OPERATOR,
    OPEN_SCOPE,
    CLOSE_SCOPE,
    MEL_EXPRESSION,
    BINARY_OPERATOR,
    FIELD_NAME,
    VALUE;
}
