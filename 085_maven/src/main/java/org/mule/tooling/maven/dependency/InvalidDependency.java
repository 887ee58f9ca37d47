/*
 * Enum singleton usable as a placeholder MavenDependency whose data must never be read. Each
 * interface method it overrides throws IllegalStateException, so any read of coordinates, scope,
 * repositories or optional attributes fails at once. The inherited defaults isSharedDependency and
 * getExclusions still return false and an empty list, while isSnapshot calls getVersion and
 * therefore throws too.
 */
package org.mule.tooling.maven.dependency;

import java.util.Optional;

import org.mule.tooling.core.m2.dependency.MavenDependency;

import org.apache.maven.model.Repository;

public enum InvalidDependency implements MavenDependency{
	
	INSTANCE;
	
	@Override
	public String getGroupId() {
		throw new IllegalStateException("This is the invalid dependency");
	}

	@Override
	public String getArtifactId() {
		throw new IllegalStateException("This is the invalid dependency");
	}

	@Override
	public String getVersion() {
		throw new IllegalStateException("This is the invalid dependency");
	}

	@Override
	public Scope getScope() {
		throw new IllegalStateException("This is the invalid dependency");
	}

	@Override
	public Repository getReleaseRepository() {
		throw new IllegalStateException("This is the invalid dependency");
	}

	@Override
	public Repository getSnapshotsRepository() {
		throw new IllegalStateException("This is the invalid dependency");
	}

	@Override
	public Optional<String> getClassifier() {
		throw new IllegalStateException("This is the invalid dependency");
	}

	@Override
	public Optional<String> getType() {
		throw new IllegalStateException("This is the invalid dependency");
	}
	
	@Override
	public Optional<String> getSystemPath() {
		throw new IllegalStateException("This is the invalid dependency");
	}
	
	@Override
	public Optional<Boolean> isOptional() {
		throw new IllegalStateException("This is the invalid dependency");
	}	
}
