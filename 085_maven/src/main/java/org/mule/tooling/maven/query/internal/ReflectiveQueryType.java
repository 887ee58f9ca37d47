/*
 * A query type that creates a fresh builder on each newBuilder call by reflectively instantiating
 * the configured builder class. That class therefore needs an accessible no-argument constructor.
 */
package org.mule.tooling.maven.query.internal;

import org.mule.tooling.core.m2.query.MavenQueryBuilder;
import org.mule.tooling.core.m2.query.QueryType;

public class ReflectiveQueryType implements QueryType {

	private String name;
	private Class<? extends MavenQueryBuilder> queryBuilderClass;

	public ReflectiveQueryType(String name, Class<? extends MavenQueryBuilder> queryBuilderClass) {
		this.name = name;
		this.queryBuilderClass = queryBuilderClass;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public MavenQueryBuilder newBuilder() {
		return instantiateBuilder();
	}

	private MavenQueryBuilder instantiateBuilder() {
		try {
			// Instantiation or access failures are rethrown unchecked, wrapping the original
			// exception.
			return queryBuilderClass.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

}
