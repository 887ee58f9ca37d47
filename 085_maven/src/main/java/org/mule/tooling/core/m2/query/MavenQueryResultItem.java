package org.mule.tooling.core.m2.query;

import org.mule.tooling.core.m2.dependency.MavenDependency;

/**
 * One hit from a query, tied to the query type that produced it and its relevance.
 */
public interface MavenQueryResultItem {

	/**
	 * @return a description of the artifact contained in this query result.
	 */
	public MavenDependency getDependency();
	
	/**
	 * @return The query type that fetched this result
	 */
	QueryType getOriginatingQueryType();
	
	/**
	 * @return the accuracy of the result (ie: relevance in terms of the user query).
	 */
	double getAccuracy();
	
}
