package org.mule.tooling.core.m2.query;

/**
 * The callback that gets called when a query is finished asynchronously
 * 
 *
 */
public interface MavenQueryCallback {

	/**
	 * Called when the query finishes execution.
	 * 
	 * @param queryResult
	 *            The result of running a query (either success or failure).
	 */
	void finished(MavenQueryResult queryResult);

}
