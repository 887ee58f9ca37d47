/*
 * Runs artifact downloads in the background on a fixed pool of four threads, leaving the actual
 * transfer to a MavenArtifactDownloadDelegate. download validates the request and submits a task.
 * The task computes the artifact's path inside the local Maven repository, asks the delegate to
 * write the file there, and reports the outcome to the caller's FutureCallback from the pool
 * thread. Requests that are already cancelled, or that lack a group, artifact or version, never
 * reach the pool and get no callback at all.
 */
package org.mule.tooling.maven.query.internal.central;

import com.google.common.util.concurrent.FutureCallback;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.m2.MavenResourceUtils;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.m2.query.MavenArtifactDownloadDelegate;
import org.mule.tooling.core.m2.query.MavenArtifactDownloader;
import org.mule.tooling.core.m2.query.MavenArtifactRequest;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.maven.MavenPlugin;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.utils.concurrent.CurrentThreadNamingRunnable;

public class AsyncMavenArtifactDownloader implements MavenArtifactDownloader {

	/**
	 * Upper bound on concurrent downloads; any further tasks wait in the executor's queue.
	 */
	private static final int THREAD_COUNT = 4;
	private MavenArtifactDownloadDelegate delegate;
	private ExecutorService executorService;

	public AsyncMavenArtifactDownloader(MavenArtifactDownloadDelegate delegate) {
		this.delegate = delegate;
		// Each downloader instance creates and owns its own pool.
		executorService = Executors.newFixedThreadPool(THREAD_COUNT);
	}

	/**
	 * Overridable hook that lets subclasses change which delegate the scheduled tasks use.
	 */
	protected MavenArtifactDownloadDelegate getDownloadDelegate() {
		return delegate;
	}

	@Override
	public void download(MavenArtifactRequest request, FutureCallback<File> callback, IProgressMonitor monitor) {
		// Cancellation is checked only here, before scheduling; after submission the monitor is
		// merely passed on to the delegate.
		if (monitor.isCanceled()) {
			return;
		}
		MavenDependency artifact = request.getArtifact();
		String groupId = artifact.getGroupId();
		String artifactId = artifact.getArtifactId();
		String version = artifact.getVersion();
		if (CoreUtils.areNotBlank(groupId, artifactId, version)) {
			scheduleDownload(artifact, callback, monitor);
		} else {
			MavenPlugin.logError("Invalid artifact for download request: " + MavenUtils.getGavString(artifact));
		}
	}

	protected void scheduleDownload(MavenDependency artifact, FutureCallback<File> callback, IProgressMonitor monitor) {
		DownloadArtifactRunnable task = new DownloadArtifactRunnable(getDownloadDelegate(), artifact, callback, monitor);
		executorService.submit(task);
	}

	private static class DownloadArtifactRunnable extends CurrentThreadNamingRunnable {

		private MavenArtifactDownloadDelegate downloadDelegate;
		private MavenDependency artifact;
		private FutureCallback<File> callback;
		private IProgressMonitor monitor;

		public DownloadArtifactRunnable(MavenArtifactDownloadDelegate downloadDelegate, MavenDependency artifact,
				FutureCallback<File> callback, IProgressMonitor monitor) {
			// The worker thread is named after the artifact coordinates, which makes it
			// identifiable while the download runs.
			super("DownloadArtifactThread" + " (" + MavenUtils.getGavString(artifact) + ")", true);
			this.downloadDelegate = downloadDelegate;
			this.artifact = artifact;
			this.callback = callback;
			this.monitor = monitor;
		}

		@Override
		public void doRun() {
			File targetFile = new File(MavenCore.getM2repoPath(), MavenResourceUtils.getRepositoryPath(artifact, File.separator));
			Exception exception = null;
			boolean success = false;
			try {
				// If the delegate returns false without throwing, exception stays null and
				// onFailure receives a null Throwable.
				success = downloadDelegate.download(artifact, targetFile, monitor);
			} catch (Exception e) {
				MavenPlugin.logError("There was an unexpected error downloading " + MavenUtils.getGavString(artifact), e);
				exception = e;
			}
			if (success) {
				callback.onSuccess(targetFile);
			} else {
				callback.onFailure(exception);
			}
		}
	}

}
