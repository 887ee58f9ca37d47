/*
 * The setters hand Maven home and executable to the wrapped invoker, and rawExecute reads them
 * back from it when building the command line, so they must be set before the first call. The Java
 * home is kept here instead and used only for requests that carry none of their own.
 */
package org.mule.tooling.maven.external.internal;

import java.io.File;

import org.apache.maven.shared.invoker.CommandLineConfigurationException;
import org.apache.maven.shared.invoker.DefaultInvoker;
import org.apache.maven.shared.invoker.InvocationRequest;
import org.apache.maven.shared.invoker.MavenCommandLineBuilder;
import org.apache.maven.shared.invoker.MavenInvocationException;
import org.apache.maven.shared.utils.cli.CommandLineException;
import org.apache.maven.shared.utils.cli.Commandline;

/**
 * Starts the external Maven installation configured on the wrapped invoker with a request's settings (pom,
 * base directory, MAVEN_OPTS, Java home) plus the user's raw command-line arguments, and hands back the
 * running process instead of waiting for it.
 */
public class ToolingMavenInvoker {

	private final DefaultInvoker invoker;
	/**
	 * A fallback Java home, applied to a request only when the request has none.
	 */
	private File javaHome;

	public ToolingMavenInvoker(DefaultInvoker invoker) {
		this.invoker = invoker;
	}

	public void setMavenHome(File mavenHome) {
		invoker.setMavenHome(mavenHome);
	}

	public void setMavenExecutable(File mavenExecutable) {
		invoker.setMavenExecutable(mavenExecutable);
	}

	public void setJavaHome(File javaHome) {
		this.javaHome = javaHome;
	}

	/**
	 * Returns the started process without waiting for it, so the caller must read its output and
	 * wait for it to exit.
	 */
	public Process rawExecute(InvocationRequest request, String rawArguments) throws MavenInvocationException {
		MavenCommandLineBuilder builder = new MavenCommandLineBuilder();
		builder.setMavenHome(invoker.getMavenHome());
		builder.setMavenExecutable(invoker.getMavenExecutable());
		// The request is changed in place, so the fallback Java home stays set on it after this
		// call.
		if (request.getJavaHome() == null && javaHome != null) {
			request.setJavaHome(javaHome);
		}
		Commandline commandline;
		try {
			commandline = builder.build(request);
		} catch (CommandLineConfigurationException e) {
			// Both kinds of failure are rethrown as MavenInvocationException with the cause kept,
			// so callers handle one type.
			throw new MavenInvocationException("Error configuring the Maven command line: " + e.getMessage(), e);
		}
		try {
			// setLine splits the raw text into separate arguments and adds them after those built
			// from the request.
			commandline.createArg().setLine(rawArguments);
			return commandline.execute();
		} catch (CommandLineException e) {
			throw new MavenInvocationException("Error starting Maven: " + e.getMessage(), e);
		}
	}
}
