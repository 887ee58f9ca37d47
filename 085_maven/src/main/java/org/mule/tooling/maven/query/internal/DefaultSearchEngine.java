/*
 * A search engine defined by a display name and the list of query types it supports. It does not
 * download anything itself: download forwards its arguments unchanged to the
 * MavenArtifactDownloader given at construction. Threading, callbacks and cancellation therefore
 * follow whatever that downloader does.
 */
package org.mule.tooling.maven.query.internal;

import com.google.common.util.concurrent.FutureCallback;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.m2.query.MavenArtifactDownloader;
import org.mule.tooling.core.m2.query.MavenArtifactRequest;
import org.mule.tooling.core.m2.query.MavenSearchEngine;
import org.mule.tooling.core.m2.query.QueryType;

public class DefaultSearchEngine implements MavenSearchEngine {

	private String name;
	private List<QueryType> queryTypes;
	private MavenArtifactDownloader downloader;

	public DefaultSearchEngine(String name, List<QueryType> queryTypes, MavenArtifactDownloader downloader) {
		this.name = name;
		this.queryTypes = queryTypes;
		this.downloader = downloader;
	}

	@Override
	public List<QueryType> getQueryTypes() {
		// Returns the same list reference passed to the constructor, so later changes to that list
		// are visible here.
		return queryTypes;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void download(MavenArtifactRequest request, FutureCallback<File> callback, IProgressMonitor monitor) {
		downloader.download(request, callback, monitor);
	}

}
