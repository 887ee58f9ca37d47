package org.mule.tooling.core.m2.query;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The result of querying a Maven repository.
 */
public interface MavenQueryResult {

	/**
	 * @return true if the query was executed successfully. This means it was able
	 * to connect to the correct repository service and get a valid response.
	 */
	
	public boolean isSuccesful();
	
	/**
	 * @return if the query result was not successful, a message describing the error.
	 */
	public String getFailureMessage();

	/**
	 * @return the results of running the query, which is a list of {@link MavenQueryResultItem}.
	 */
	public List<MavenQueryResultItem> getResults();
	

	/**
	 * @return the total number of results for this query.
	 */
	public int getTotalResults();
	
	/**
	 * Because of the search engine design and to improve performance, query results sometimes are presented
	 * in chunks of items. This method will allow each result to keep track of what how many results offset
	 * from the beginning of the query are being displayed.
	 * @return the offset of the results of this query result. The zero-based index of the first result to get.
	 */
	public int getOffset();
	
	/**
	 * Creates a new query with the same criteria set in the originating query, but with a bigger offset to 
	 * get new results.
	 * 
	 * @param callback The callback that will be called when the query finishes execution. 
	 */
	public void getNextResults(MavenQueryCallback callback, IProgressMonitor monitor);
	
}
