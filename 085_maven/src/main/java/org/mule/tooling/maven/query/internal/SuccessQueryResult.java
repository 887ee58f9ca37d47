/*
 * One successful page of query results. It holds the items, the offset they start at, the total
 * hit count, and the query that produced them, so getNextResults can ask that same query for the
 * following page. Each instance requests the next page at most once.
 */
package org.mule.tooling.maven.query.internal;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.m2.query.MavenQuery;
import org.mule.tooling.core.m2.query.MavenQueryCallback;
import org.mule.tooling.core.m2.query.MavenQueryResult;
import org.mule.tooling.core.m2.query.MavenQueryResultItem;

public class SuccessQueryResult implements MavenQueryResult {

	private List<MavenQueryResultItem> results;
	private int totalResults;
	private MavenQuery originatingQuery;
	private int offset;
	/**
	 * Guards getNextResults so that repeated calls on the same page don't issue duplicate
	 * requests.
	 */
	private boolean fetchedNextResults;
	
	public static MavenQueryResult withResults(List<MavenQueryResultItem> results, int offset, int totalResults,
			MavenQuery originatingQuery) {
		return new SuccessQueryResult(results, offset, totalResults, originatingQuery);
	}

	private SuccessQueryResult(List<MavenQueryResultItem> results, int offset, int totalResults, MavenQuery originatingQuery) {
		this.results = results;
		this.offset = offset;
		this.totalResults = totalResults;
		this.originatingQuery = originatingQuery;
	}

	@Override
	public boolean isSuccesful() {
		return true;
	}

	@Override
	public List<MavenQueryResultItem> getResults() {
		return results;
	}

	@Override
	public void getNextResults(MavenQueryCallback callback, IProgressMonitor monitor) {
		// Example: offset 0, 20 items and a total of 50 gives 0 + 20 < 50, so the query runs again
		// from offset 21. With a total of 20 nothing runs and the callback is not called.
		if (!fetchedNextResults && offset + results.size() < totalResults) {
			originatingQuery.execute(callback,offset + results.size() + 1, monitor);
			fetchedNextResults = true;
		}
	}

	@Override
	public String getFailureMessage() {
		// A successful result has no failure message, so callers check isSuccesful before asking
		// for one.
		throw new IllegalStateException();
	}

	@Override
	public int getTotalResults() {
		return totalResults;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public String toString() {
		return "SuccessQueryResult [totalResults=" + totalResults + ", offset=" + offset + ", results=" + results
				+ ", originatingQuery=" + originatingQuery + ", fetchedNextResults=" + fetchedNextResults + "]";
	}

}
