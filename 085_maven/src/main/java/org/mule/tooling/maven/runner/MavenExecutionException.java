package org.mule.tooling.maven.runner;

/**
 * Checked exception, thrown when a runner cannot start or carry out a Maven build.
 */
public class MavenExecutionException extends Exception {

	private static final long serialVersionUID = 1L;

	public MavenExecutionException(String message) {
		super(message);
	}

	public MavenExecutionException(Throwable cause) {
		super(cause);
	}

	public MavenExecutionException(String message, Throwable cause) {
		super(message, cause);
	}

}
