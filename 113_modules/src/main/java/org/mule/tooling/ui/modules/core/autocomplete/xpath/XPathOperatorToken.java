/*
 * Token for an XPath operator in text, holding the token data and the matched XPathOperator;
 * visitors get it through acceptOperatorToken.
 */
package org.mule.tooling.ui.modules.core.autocomplete.xpath;

public class XPathOperatorToken extends XPathToken {

	private XPathOperator operator;

	public XPathOperatorToken(Object data, XPathOperator operator) {
		super(data);
		this.operator = operator;
	}

	public XPathOperator getOperator() {
		return operator;
	}

	@Override
	public void accept(XPathTokenVisitor visitor) {
		visitor.acceptOperatorToken(this);
	}
}
