// Stand-in for outside code: OGNL's entry point under the package name the modules import. Parsing
// is done by the served OGNL library.
package org.apache.commons.ognl;

public final class Ognl {

	private Ognl() {
	}

	/** The parsed tree of the expression; OgnlException when it is not valid OGNL. */
	public static Object parseExpression(String expression) throws OgnlException {
		try {
			return ognl.Ognl.parseExpression(expression);
		} catch (ognl.OgnlException e) {
			throw new OgnlException(e.getMessage(), e);
		} catch (RuntimeException e) {
			throw new OgnlException(e.getMessage(), e);
		}
	}
}
