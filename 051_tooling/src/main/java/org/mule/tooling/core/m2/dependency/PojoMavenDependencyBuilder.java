package org.mule.tooling.core.m2.dependency;

/**
 * Implementation of the Builder pattern for Pojo object.
 *
 *
 * The difference with the PojoMavenDependencyBuilderBase is that this builder doesn't need of any other parameters to create
 * an instance of the Pojo Object.
 */

public class PojoMavenDependencyBuilder extends PojoMavenDependencyBuilderBase<PojoMavenDependencyBuilder>
{
    /**
     * A builder that starts from a copy of the dependency's fields.
     */
    public static PojoMavenDependencyBuilder copyFrom(MavenDependency dependency)
    {
        PojoMavenDependencyBuilder builder = newInstance().withGroupId(dependency.getGroupId())
            .withArtifactId(dependency.getArtifactId()).withVersion(dependency.getVersion()).withScope(dependency.getScope())
            .withReleaseRepository(dependency.getReleaseRepository()).withSnapshotsRepository(dependency.getSnapshotsRepository())
            .beingShared(dependency.isSharedDependency()).withExclusions(new java.util.ArrayList<>(dependency.getExclusions()));
        dependency.getClassifier().ifPresent(builder::withClassifier);
        dependency.getType().ifPresent(builder::withType);
        dependency.getSystemPath().ifPresent(builder::withSystemPath);
        dependency.isOptional().ifPresent(builder::withOptional);
        return builder;
    }

    public static PojoMavenDependencyBuilder newInstance()
    {
        return new PojoMavenDependencyBuilder();
    }
    public PojoMavenDependencyBuilder() {
        super(new PojoMavenDependency());
    }

    /**
     * Returns the same instance on every call; later with calls keep changing a dependency that
     * was already built.
     */
    public PojoMavenDependency build() {
        return getInstance();
    }
}
