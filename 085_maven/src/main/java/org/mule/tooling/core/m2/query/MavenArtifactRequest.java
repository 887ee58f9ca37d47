package org.mule.tooling.core.m2.query;

import org.mule.tooling.core.m2.dependency.MavenDependency;

/**
 * A request to download an artifact
 * 
 *
 */
public interface MavenArtifactRequest {

	/**
	 * The dependency whose artifact is to be fetched.
	 */
	MavenDependency getArtifact();

}
