package org.mule.tooling.ui.modules.core.metadata.query.viewer;

/**
 * The kind of a token of a query script; FilterTokenType lists those of a DSQL filter.
 */
public interface ScriptTokenType {
}
