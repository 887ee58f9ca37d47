package org.mule.tooling.core.m2.query;

/**
 * Represents a way to query a service. It is basically a {@link MavenQueryBuilder}
 * together with some metadata on its use. 
 * 
 */
public interface QueryType {
	
	/**
	 * @return a display friendly name for this query type. This name will be included
	 * on query results to show which query generated the result. 
	 */
	public String getName();
	
	/**
	 * @return a new {@link MavenQueryBuilder} pre-configured to generate a query of this type.
	 */
	public MavenQueryBuilder newBuilder();
	
}
