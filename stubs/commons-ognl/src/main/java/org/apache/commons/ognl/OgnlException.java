// Stand-in for outside code: the failure of an OGNL parse, carrying the served parser's message.
package org.apache.commons.ognl;

public class OgnlException extends Exception {

	private static final long serialVersionUID = 1L;

	public OgnlException(String message, Throwable cause) {
		super(message, cause);
	}
}
