/*
 * Holds one query hit: the matched dependency, the query type that produced it, and an accuracy
 * score. All three are set once in the constructor, and no setter changes them afterwards.
 */
package org.mule.tooling.maven.query.internal;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.query.MavenQueryResultItem;
import org.mule.tooling.core.m2.query.QueryType;

public class DefaultQueryResultItem implements MavenQueryResultItem {

	private MavenDependency dependency;
	private QueryType queryType;
	private double accuracy;

	public DefaultQueryResultItem(MavenDependency dependency, QueryType queryType, double accuracy) {
		this.dependency = dependency;
		this.queryType = queryType;
		this.accuracy = accuracy;
	}

	@Override
	public MavenDependency getDependency() {
		return dependency;
	}

	@Override
	public QueryType getOriginatingQueryType() {
		return queryType;
	}

	@Override
	public double getAccuracy() {
		return accuracy;
	}

}
