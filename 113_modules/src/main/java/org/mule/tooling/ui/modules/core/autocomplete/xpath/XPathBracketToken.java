/*
 * Token for a bracket in XPath text, carrying the token data and which bracket it is; visitors get
 * it through acceptBracketToken.
 */
package org.mule.tooling.ui.modules.core.autocomplete.xpath;

public class XPathBracketToken extends XPathToken {

	private XPathBracket bracket;

	public XPathBracketToken(Object data, XPathBracket bracket) {
		super(data);
		this.bracket = bracket;
	}

	public XPathBracket getBracket() {
		return bracket;
	}

	@Override
	public void accept(XPathTokenVisitor visitor) {
		visitor.acceptBracketToken(this);		
	}
}
