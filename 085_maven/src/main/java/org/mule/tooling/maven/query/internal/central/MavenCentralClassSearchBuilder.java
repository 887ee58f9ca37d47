/*
 * A builder that ignores the search term and builds no query: setSearchTerm only returns this
 * builder, and build returns null.
 */
package org.mule.tooling.maven.query.internal.central;

import org.mule.tooling.core.m2.query.MavenQuery;
import org.mule.tooling.core.m2.query.MavenQueryBuilder;

public class MavenCentralClassSearchBuilder implements MavenQueryBuilder {

	@Override
	public MavenQueryBuilder setSearchTerm(String searchTerm) {
		return this;
	}

	@Override
	public MavenQuery build() {
		return null;
	}

}
