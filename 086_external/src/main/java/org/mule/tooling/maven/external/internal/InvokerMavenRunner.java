/*
 * Runs Maven as a separate process through ToolingMavenInvoker and watches it until it ends. Each
 * run entry point builds an InvocationRequest carrying the Maven options, plus a base directory or
 * a pom file or neither, and passes it to rawExecute, which starts the process and then calls
 * monitor. monitor starts two redirector threads that copy the process's stdout and stderr into
 * the caller's stream, and a watchdog thread that reports the exit code to the callback. The
 * process and redirector fields are overwritten on every run, so cancelBuild acts on the most
 * recent run only.
 */
package org.mule.tooling.maven.external.internal;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.maven.shared.invoker.DefaultInvocationRequest;
import org.apache.maven.shared.invoker.InvocationRequest;
import org.apache.maven.shared.invoker.MavenInvocationException;
import org.eclipse.core.resources.IProject;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.maven.cmdline.MavenCommandLine;
import org.mule.tooling.maven.runner.MavenExecutionException;
import org.mule.tooling.maven.runner.MavenRunner;
import org.mule.tooling.maven.runner.MavenRunnerCallback;
import org.mule.tooling.maven.runner.MavenRuntimeException;
import org.mule.tooling.maven.utils.OutputRedirectorThread;
import org.mule.tooling.maven.utils.RunnableUtils;

public class InvokerMavenRunner implements MavenRunner {

	private final ToolingMavenInvoker invoker;
	private final String mavenOpts;

	private Process buildProcess;

	private OutputRedirectorThread outputRedirector;
	private OutputRedirectorThread errorRedirector;

	public InvokerMavenRunner(ToolingMavenInvoker invoker, String mavenOpts) {
		this.invoker = invoker;
		this.mavenOpts = mavenOpts;
	}

	/**
	 * Unlike the run overloads, this sets neither a base directory nor a pom file on the request.
	 */
	public void runBare(MavenCommandLine cmdline, MavenRunnerCallback callback, OutputStream std) {
		InvocationRequest req = new DefaultInvocationRequest();
		req.setMavenOpts(mavenOpts);

		rawExecute(req, cmdline, callback, std);
	}

	@Override
	public void run(IProject project, MavenCommandLine commandLine, MavenRunnerCallback callback, OutputStream std)
			throws MavenExecutionException {
		InvocationRequest req = new DefaultInvocationRequest();
		req.setMavenOpts(mavenOpts);
		req.setBaseDirectory(project.getLocation().toFile());

		rawExecute(req, commandLine, callback, std);
	}

	@Override
	public void run(File pomFile, MavenCommandLine commandline, MavenRunnerCallback callback, OutputStream std)
			throws MavenExecutionException {
		checkPomFileParameter(pomFile);

		InvocationRequest req = new DefaultInvocationRequest();
		req.setMavenOpts(mavenOpts);
		req.setPomFile(pomFile);

		rawExecute(req, commandline, callback, std);
	}

	/**
	 * Rejects a null or nonexistent pom before any process is started, with a NullPointerException
	 * or an IllegalArgumentException respectively.
	 */
	private void checkPomFileParameter(File pomFile) {
		if (pomFile == null) {
			throw new NullPointerException("Parameter pomFile received as null");
		}
		if (!pomFile.exists()) {
			throw new IllegalArgumentException("Pom file (" + pomFile.getAbsolutePath() + ") does not exist");
		}
	}

	private void rawExecute(InvocationRequest req, MavenCommandLine cmdline, MavenRunnerCallback callback, OutputStream std) {
		try {
			// A MavenInvocationException is rethrown unchecked; in that case monitor is never
			// reached, so the callback is not called.
			buildProcess = this.invoker.rawExecute(req, cmdline.getRawCommandArguments());
			monitor(callback, std);

		} catch (MavenInvocationException e) {
			throw new MavenRuntimeException("There was an error constructing the maven command line to execute", e);
		}
	}

	private void monitor(MavenRunnerCallback callback, OutputStream std) {
		InputStream mavenOutputStream = buildProcess.getInputStream();
		InputStream mavenErrorStream = buildProcess.getErrorStream();

		// The third argument closes Maven's stdout and writes the interruption banner to std when
		// this redirector thread has been interrupted, as cancelBuild does.
		outputRedirector = new OutputRedirectorThread(mavenOutputStream, std, () -> {
			IOUtils.closeQuietly(mavenOutputStream);
			if (outputRedirector.isInterrupted()) {
				logBuildInterruption(std);
			}
		});

		outputRedirector.start();

		// stderr goes to the same std as stdout, so the two outputs are interleaved in one stream.
		errorRedirector = new OutputRedirectorThread(mavenErrorStream, std,
				RunnableUtils.newRunnableClosing(new Closeable[] { mavenErrorStream }));
		errorRedirector.start();

		// The watchdog runs on its own thread, so rawExecute returns without waiting for the build
		// to finish.
		new BuildWatchdog(buildProcess, callback).start();
	}

	private void logBuildInterruption(OutputStream stream) {
		String userInterruptmessage = "Build interrupted by user";
		// The underline is as long as the message, for example 25 dashes for "Build interrupted by
		// user".
		String underline = StringUtils.repeat("-", userInterruptmessage.length());
		// The writer is flushed but never closed, so the caller's stream stays open.
		PrintWriter printWriter = new PrintWriter(stream);
		printWriter.println("[WARNING] " + underline);
		printWriter.println("[WARNING] " + userInterruptmessage);
		printWriter.println("[WARNING] " + underline);
		printWriter.flush();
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
				// waitFor blocks until Maven exits; an interrupted wait is reported to the
				// callback as exit code -1.
				int exitCode = buildProcess.waitFor();
				// This clears only the watchdog's own reference; the outer buildProcess field
				// still points to the process.
				buildProcess = null;

				callback.finished(exitCode);
			} catch (InterruptedException e) {
				e.printStackTrace();
				callback.finished(-1);
			}
		}
	}

	@Override
	public void cancelBuild() {
		if (outputRedirector != null) {
			outputRedirector.interrupt();
		}
		if (errorRedirector != null) {
			errorRedirector.interrupt();
		}
		if (buildProcess != null) {
			try {
				ProcessHandle processHandle = buildProcess.toHandle();
				destroyProcessHandle(processHandle);
			} catch (Exception e) {
				MuleCorePlugin.logError("There was a problem stopping the running Maven process", e);
			}
		}
	}

	/**
	 * Each descendant is destroyed before its parent. Every handle is first asked to terminate
	 * normally, and is killed forcibly only if destroy returns false.
	 */
	private void destroyProcessHandle(ProcessHandle processHandle) {
		processHandle.descendants().forEach(this::destroyProcessHandle);
		boolean destroyed = processHandle.destroy();
		if (!destroyed) {
			processHandle.destroyForcibly();
		}
	}

	@Override
	public String toString() {
		return "InvokerMavenRunner [mavenOpts=" + mavenOpts + "]";
	}

}
