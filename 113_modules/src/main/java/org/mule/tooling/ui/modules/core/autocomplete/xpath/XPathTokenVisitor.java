/*
 * Callbacks with one method per token kind; each token's accept picks the one that runs, so a new
 * token class needs a method here and in every implementation.
 */
package org.mule.tooling.ui.modules.core.autocomplete.xpath;

public interface XPathTokenVisitor {

    public void acceptBracketToken(XPathBracketToken token);

    public void acceptNumberToken(XPathNumberToken token);

    public void acceptStringToken(XPathStringToken token);

    public void acceptOperatorToken(XPathOperatorToken token);

    public void acceptIdentifierToken(XPathIdentifierToken token);

    public void acceptSelectorToken(XPathSelectorToken token);

}
