/*
 * Runs a Maven build as a separate process through a ToolingMavenInvoker and streams its output to
 * a caller-supplied stream. run and runBare build an InvocationRequest carrying the configured
 * MAVEN_OPTS; run also sets a checked pom file. Both then start the process and call monitor,
 * which starts three threads: two copy stdout and stderr into the one stream, and a watchdog
 * reports the exit code to the callback. The process and redirectors are held in fields so that
 * cancelBuild can interrupt them and destroy the process. Each new run overwrites these fields, so
 * cancelBuild acts on the latest build.
 */
package org.mule.tooling.maven.runner.internal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.maven.shared.invoker.DefaultInvocationRequest;
import org.apache.maven.shared.invoker.InvocationRequest;
import org.apache.maven.shared.invoker.MavenInvocationException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.maven.cmdline.MavenCommandLine;
import org.mule.tooling.maven.runner.MavenExecutionException;
import org.mule.tooling.maven.runner.MavenRunner;
import org.mule.tooling.maven.runner.MavenRunnerCallback;
import org.mule.tooling.maven.runner.MavenRuntimeException;
import org.mule.tooling.maven.utils.OutputRedirectorThread;
import org.mule.tooling.maven.utils.RunnableUtils;
import org.zeroturnaround.process.PidProcess;
import org.zeroturnaround.process.Processes;
import org.zeroturnaround.process.WindowsProcess;

public class InvokerMavenRunner implements MavenRunner {

	private static final String WARNING_PREFIX = "[WARNING] ";

	private final ToolingMavenInvoker invoker;
	private final String commandLineArgumentMavenOpts;

	/**
	 * Read by cancelBuild, and by the stdout redirector's own completion action to tell whether
	 * the build was cancelled.
	 */
	private OutputRedirectorThread outputRedirector;
	private OutputRedirectorThread errorRedirector;
	private Process buildProcess;

	public InvokerMavenRunner(ToolingMavenInvoker invoker, String mavenOpts) {
		super();
		this.invoker = invoker;
		this.commandLineArgumentMavenOpts = mavenOpts;
	}

	@Override
	public void runBare(MavenCommandLine commandline,
			MavenRunnerCallback callback, OutputStream outputStream) {
		
		InvocationRequest baseRequest = new DefaultInvocationRequest();
		baseRequest.setMavenOpts(commandLineArgumentMavenOpts );
		rawExecute(baseRequest, commandline, callback, outputStream);
	}

	@Override
	public void run(File pomFile, MavenCommandLine commandline,
			MavenRunnerCallback callback, OutputStream outputStream)
			throws MavenExecutionException {

		// Fails with NullPointerException or IllegalArgumentException before any process is
		// started.
		checkPomFileParameter(pomFile);
		
		InvocationRequest baseRequest = new DefaultInvocationRequest();
		baseRequest.setMavenOpts(commandLineArgumentMavenOpts );
		baseRequest.setPomFile(pomFile);
		rawExecute(baseRequest, commandline, callback, outputStream);
	}

	private void checkPomFileParameter(File pomFile) {
		if (pomFile == null) {
			throw new NullPointerException("Parameter pomFile received as null");
		}
		if (!pomFile.exists()) {
			throw new IllegalArgumentException("Pom file (" + pomFile.getAbsolutePath() + ") does not exist");
		}
	}

	private void rawExecute(InvocationRequest baseRequest, MavenCommandLine commandline, MavenRunnerCallback callback, OutputStream outputStream)
	{
		try {
			// The returned Process is watched by background threads, so this method returns
			// without waiting for the build to end.
			this.buildProcess = invoker.rawExecute(baseRequest,
					commandline.getRawCommandArguments());
			

			monitor(callback, outputStream);

		} catch (MavenInvocationException e) {
			// Wrapped as unchecked, so run and runBare expose no checked exception for invocation
			// errors.
			throw new MavenRuntimeException(
					"There was an error constructing the maven command line to execute",
					e);
		}
	}

	private void monitor(MavenRunnerCallback callback, final OutputStream outputStream) {

		final InputStream inputStream = buildProcess.getInputStream();
		InputStream errorStream = buildProcess.getErrorStream();

		// When copying ends, the completion action closes stdout. If cancelBuild interrupted this
		// thread, it also writes a warning banner so the output shows the build was stopped.
		this.outputRedirector = new OutputRedirectorThread(inputStream, outputStream, new Runnable() {
			@Override
			public void run() {
				IOUtils.closeQuietly(inputStream);
				if (outputRedirector.isInterrupted())
				{
					logBuildInterruption(outputStream);
				}
			}
		});
		outputRedirector.start();

		// stderr goes to the same output stream; its completion action only closes the error
		// stream.
		this.errorRedirector = new OutputRedirectorThread(errorStream, outputStream, RunnableUtils.newRunnableClosing(errorStream));
		errorRedirector.start();
		
		
		// The watchdog is not kept in a field; it finishes when the process ends and waitFor
		// returns.
		new BuildWatchdog(buildProcess, callback).start();
		
	}

	private void logBuildInterruption(OutputStream outputStream) {
		// The dashes match the message length; for example, a 20-character message gets a 20-dash
		// line above and below.
		String separator = StringUtils.repeat("-", BUILD_INTERRUPTED_MESSAGE.length());
		PrintWriter writer = new PrintWriter(outputStream);
		writer.println(WARNING_PREFIX + separator);
		writer.println(WARNING_PREFIX + BUILD_INTERRUPTED_MESSAGE);
		writer.println(WARNING_PREFIX + separator);
		// The writer is flushed but not closed, since closing a PrintWriter would also close the
		// caller's stream.
		writer.flush();
	}

	@Override
	public void cancelBuild() {
		// These null checks let cancelBuild be called before any build has started.
		if (outputRedirector != null) {
			this.outputRedirector.interrupt();
		}
		if (errorRedirector != null) {
			this.errorRedirector.interrupt();
		}
		if (this.buildProcess != null) {
			// On Windows the wrapper is set to destroy gracefully and to include child processes,
			// so processes spawned by the Maven script are stopped too.
			PidProcess pidProcess = createPidProcess();
			try {
				pidProcess.destroyGracefully();
					
			} catch (IOException | InterruptedException e) {
				// These failures are only logged, so cancelling does not throw them to the caller.
				MuleCorePlugin.logError("There was a problem stopping the running Maven process", e);
			}
		}
	}

	private PidProcess createPidProcess() {
		PidProcess pidProcess = Processes.newPidProcess(this.buildProcess);
		if (pidProcess instanceof WindowsProcess) {
			WindowsProcess windowsProcess = (WindowsProcess)pidProcess;
			configureWindowsProcess(windowsProcess);
		}
		return pidProcess;
	}

	private void configureWindowsProcess(WindowsProcess windowsProcess) {
		windowsProcess.setGracefulDestroyEnabled(true);
		windowsProcess.setIncludeChildren(true);
	}

	private class BuildWatchdog extends Thread {

		private Process buildProcess;
		private final MavenRunnerCallback callback;

		public BuildWatchdog(Process buildProcess, MavenRunnerCallback callback) {
			super("BuildWatchdog");
			this.buildProcess = buildProcess;
			this.callback = callback;
		}

		@Override
		public void run() {
			try {
				int result = buildProcess.waitFor();
				// Cleared after waitFor, so the watchdog no longer holds the finished process.
				buildProcess = null;
				callback.finished(result);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupted wait still fires the callback, with -1, so a caller blocked in
				// SyncGetResultCallback is released.
				callback.finished(-1);
			}
		}
	}

}
