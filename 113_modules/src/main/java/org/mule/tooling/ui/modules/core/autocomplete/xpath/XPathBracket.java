/*
 * The four XPath bracket kinds, each holding its one-character literal.
 */
package org.mule.tooling.ui.modules.core.autocomplete.xpath;

public enum XPathBracket {
	OPEN_SQUARE_BRACKET("["), CLOSE_SQUARE_BRACKET("]"), OPEN_PAREN("("), CLOSE_PAREN(")");
	
	private String literal;
	
	private XPathBracket(String literal) {
		this.literal = literal;
	}
	
	public String getLiteral() {
		return literal;
	}
}
