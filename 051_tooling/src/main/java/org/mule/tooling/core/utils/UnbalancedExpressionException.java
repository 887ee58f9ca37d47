/*
 * Checked exception that adds no state of its own, only the no-argument and message constructors.
 */
package org.mule.tooling.core.utils;

public class UnbalancedExpressionException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnbalancedExpressionException() {
		super();
	}

	public UnbalancedExpressionException(String message) {
		super(message);
	}

}
