/*
 * Unchecked exception for graph service schema problems, so callers need not declare it. Each
 * constructor just forwards its arguments to the matching RuntimeException constructor.
 */
package org.mule.tooling.exchange.client;

public class GraphServiceSchemaException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public GraphServiceSchemaException() {
		super();
	}

	public GraphServiceSchemaException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public GraphServiceSchemaException(String message, Throwable cause) {
		super(message, cause);
	}

	public GraphServiceSchemaException(String message) {
		super(message);
	}

	public GraphServiceSchemaException(Throwable cause) {
		super(cause);
	}
}
