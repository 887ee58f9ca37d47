package org.mule.tooling.maven.runner;

/**
 * Receives the exit code once a build ends, or -1 if waiting was interrupted.
 */
public interface MavenRunnerCallback {

	/**
	 * Callback when the given build execution finished
	 * 
	 * @param exitCode
	 *            Process's exit code
	 */
	void finished(int exitCode);

}
