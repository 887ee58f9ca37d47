/*
 * Unchecked exception for population failures, so callers need not declare it. Each of its four
 * constructors passes its arguments straight to the matching RuntimeException constructor.
 */
package org.mule.tooling.maven.populator;

public class PopulationRuntimeException extends RuntimeException{

	private static final long serialVersionUID = 1L;

	public PopulationRuntimeException() {
		super();
	}

	public PopulationRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public PopulationRuntimeException(String message) {
		super(message);
	}

	public PopulationRuntimeException(Throwable cause) {
		super(cause);
	}

	
}
