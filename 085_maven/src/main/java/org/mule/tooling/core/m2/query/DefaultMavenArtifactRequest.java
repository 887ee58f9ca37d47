/*
 * Wraps one MavenDependency as a MavenArtifactRequest, built either from an existing dependency or
 * from coordinate strings. The constructor is private, so instances come only from the two static
 * factories. No method of the class changes the wrapped dependency after construction.
 */
package org.mule.tooling.core.m2.query;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;

public class DefaultMavenArtifactRequest implements MavenArtifactRequest{

	public static DefaultMavenArtifactRequest create(String... coordinates) {
		PojoMavenDependencyBuilder builder =  null;
		// Coordinates are read by position as group, artifact and version, then an optional type
		// and classifier. Fewer than three throws, and any entries after the fifth are ignored.
		// For example, ("g","a","1.0","jar") sets a type but no classifier.
		if(coordinates.length < 3){
			throw new RuntimeException("Provide at least 3 coordinates for instantiating the dependency");
		}

		builder = PojoMavenDependencyBuilder.newInstance()
				.withGroupId(       coordinates[0])
				.withArtifactId(	coordinates[1])
				.withVersion(		coordinates[2]);
		if(coordinates.length > 3){
			builder.withType(		coordinates[3]);
		}
		if(coordinates.length > 4){
			builder.withClassifier( coordinates[4]);
		}
		return new DefaultMavenArtifactRequest(builder.build());
	}

	public static DefaultMavenArtifactRequest create(MavenDependency artifact){
		return new DefaultMavenArtifactRequest(artifact);
	}
	
	private DefaultMavenArtifactRequest(MavenDependency artifact) {
		this.artifact = artifact;
	}

	private MavenDependency artifact;
	
	@Override
	public MavenDependency getArtifact() {
		return artifact;
	}
	
	
	
}
