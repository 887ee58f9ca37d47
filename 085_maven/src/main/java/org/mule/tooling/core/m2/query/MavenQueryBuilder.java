package org.mule.tooling.core.m2.query;

/**
 * A builder for a maven query
 */
public interface MavenQueryBuilder {
	
	/**
	 * Sets a search term for the query. Depending on the query type, this will be
	 * interpreted differently. The validity of the search text is determined by the
	 * specific query engine.
	 */
	public MavenQueryBuilder setSearchTerm(String searchQuery);

	/**
	 * Builds a {@link MavenQuery} based on the current properties of the builder.
	 */
	public MavenQuery build();
}
