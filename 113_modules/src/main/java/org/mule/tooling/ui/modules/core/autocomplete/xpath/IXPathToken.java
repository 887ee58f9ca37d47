/*
 * Exposes a token's literal text and its precedence; literals rank 1000.
 */
package org.mule.tooling.ui.modules.core.autocomplete.xpath;

public interface IXPathToken {
	public final static int LITERAL_PRECEDENCE = 1000;

	public String getLiteral();
	public int getPrecedence();
}
