/*
 * Unchecked exception for Maven runner failures; each constructor passes its optional message and
 * cause straight to RuntimeException.
 */
package org.mule.tooling.maven.runner;

public class MavenRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MavenRuntimeException() {
	}

	public MavenRuntimeException(String message) {
		super(message);
	}

	public MavenRuntimeException(Throwable cause) {
		super(cause);
	}

	public MavenRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

}
