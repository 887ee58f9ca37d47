package org.mule.tooling.core.m2.query;

import com.google.common.util.concurrent.FutureCallback;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An downloader for a maven artifact
 *
 */
public interface MavenArtifactDownloader {

	/**
	 * Downloads the artifact asynchronously
	 * @param request The request used to download the artifact.
	 * @param downloadCallback The callback that is called when the request is completed.
	 */
	void download(MavenArtifactRequest request, FutureCallback<File> downloadCallback, IProgressMonitor monitor);
	
}
