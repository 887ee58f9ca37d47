/*
 * Token for an XPath identifier; it only carries data and dispatches to acceptIdentifierToken.
 */
package org.mule.tooling.ui.modules.core.autocomplete.xpath;

public class XPathIdentifierToken extends XPathToken {

	public XPathIdentifierToken(Object data) {
		super(data);
	}

	@Override
	public void accept(XPathTokenVisitor visitor) {
		visitor.acceptIdentifierToken(this);
	}
}
