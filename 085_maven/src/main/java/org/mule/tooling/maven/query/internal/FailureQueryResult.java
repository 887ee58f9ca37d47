/*
 * A query result that stands for a failed query. It carries only a message, reports failure, and
 * otherwise behaves as an empty page with zero total results and zero offset. Instances come only
 * from the withMessage factory, because the constructor is private.
 */
package org.mule.tooling.maven.query.internal;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.m2.query.MavenQueryCallback;
import org.mule.tooling.core.m2.query.MavenQueryResult;
import org.mule.tooling.core.m2.query.MavenQueryResultItem;

public class FailureQueryResult implements MavenQueryResult {

	private String failureMessage;
	/**
	 * One shared immutable empty list, returned by getResults on every instance.
	 */
	private static List<MavenQueryResultItem> emptyResults = Collections.emptyList();

	public static MavenQueryResult withMessage(String failureMessage) {
		return new FailureQueryResult(failureMessage);
	}

	private FailureQueryResult(String failureMessage) {
		this.failureMessage = failureMessage;
	}

	@Override
	public boolean isSuccesful() {
		return false;
	}

	@Override
	public String getFailureMessage() {
		return failureMessage;
	}

	@Override
	public List<MavenQueryResultItem> getResults() {
		return emptyResults;
	}

	@Override
	public int getTotalResults() {
		return 0;
	}

	@Override
	public int getOffset() {
		return 0;
	}

	@Override
	public void getNextResults(MavenQueryCallback callback, IProgressMonitor monitor) {
	}

	@Override
	public String toString() {
		return "FailureQueryResult [failureMessage=" + failureMessage + "]";
	}

}
