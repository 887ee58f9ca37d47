package org.mule.tooling.maven.query;

import org.mule.tooling.maven.dependency.MavenDependency;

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
