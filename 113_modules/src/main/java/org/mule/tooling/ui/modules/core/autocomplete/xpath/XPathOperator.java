/*
 * XPath operators, each pairing its literal with a precedence number: comparisons 99, and 98, or
 * 97, pipe and mod 92, multiply and div 90, plus and minus 89.
 */
package org.mule.tooling.ui.modules.core.autocomplete.xpath;

public enum XPathOperator implements IXPathToken {
	/**
	 * In values() order, >= and <= come before > and <.
	 */
	BIGGER_EQUALS(">=", 99), 
	LESS_EQUALS("<=", 99), 
	BIGGER(">", 99),  
	EQ("=", 99),
	NOT_EQ("!=", 99), 
	LESS("<", 99), 
	AND("and", 98), 
	OR("or", 97), 
	PIPE("|", 92), 
	MOD("mod", 92), 
	MULTI("*", 90), 
	DIV("div", 90), 
	MINUS("-", 89), 
	PLUS("+", 89);
	
	private String literal;
	private int precedence;
	
	private XPathOperator(String literal, int precedence) {
		this.literal = literal;
		this.precedence = precedence;
	}

	@Override
	public String getLiteral() {
		return literal;
	}
	
	@Override
	public int getPrecedence() {
		return precedence;
	}
}
