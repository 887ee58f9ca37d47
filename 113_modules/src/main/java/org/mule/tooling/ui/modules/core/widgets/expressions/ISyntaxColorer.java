package org.mule.tooling.ui.modules.core.widgets.expressions;

/**
 * The syntax colouring an expression language offers (IExpressionLanguage.getSyntaxHighlighter).
 * No language of this plug-in colours its expressions, so nothing more is asked of it.
 */
public interface ISyntaxColorer {
}
