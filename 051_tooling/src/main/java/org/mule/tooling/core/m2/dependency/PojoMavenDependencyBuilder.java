package org.mule.tooling.maven.dependency;

/**
 * Implementation of the Builder pattern for Pojo object.
 *
 *
 * The difference with the PojoMavenDependencyBuilderBase is that this builder doesn't need of any other parameters to create
 * an instance of the Pojo Object.
 */

public class PojoMavenDependencyBuilder extends PojoMavenDependencyBuilderBase<PojoMavenDependencyBuilder>
{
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
