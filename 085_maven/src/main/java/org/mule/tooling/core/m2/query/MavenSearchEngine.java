package org.mule.tooling.core.m2.query;

import com.google.common.util.concurrent.FutureCallback;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A search engine end-point for maven queries.
 */
public interface MavenSearchEngine {
	
	/**
	 * @return a list of query types that this engine supports.
	 */
	public List<QueryType> getQueryTypes();
	
	/**
	 * @return a display-friendly name for this engine.
	 */
	public String getName();
	
	/**
	 * Downloads the artifact given by the request.
	 */
	public void download(MavenArtifactRequest request, FutureCallback<File> downloadCallback, IProgressMonitor monitor);
}
