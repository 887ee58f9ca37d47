/*
 * Builds a PojoMavenDependency by writing each with* value straight into one wrapped instance and
 * returning the builder for chaining. The recursive type parameter lets each call return the
 * concrete subclass, so a chain such as withGroupId(...).withVersion(...) can end in that
 * subclass's build method. Nothing is copied at build time: the instance handed out through
 * getInstance is the same one later with* calls keep changing.
 */
package org.mule.tooling.core.m2.dependency;

import org.apache.maven.model.Repository;

/**
 *
 * Implementation of the Builder pattern for Pojo object.
 *
 */
class PojoMavenDependencyBuilderBase<GeneratorT extends PojoMavenDependencyBuilderBase<GeneratorT>>
{
    /**
     * Set once by the constructor; every with* call writes into this object.
     */
    private PojoMavenDependency instance;

    protected PojoMavenDependencyBuilderBase(PojoMavenDependency aInstance)
    {
        instance = aInstance;
    }

    protected PojoMavenDependency getInstance()
    {
        return this.instance;
    }

    public GeneratorT withArtifactId(String aValue)
    {
        instance.setArtifactId(aValue);
        // The cast holds only when the subclass declares itself as GeneratorT, as
        // PojoMavenDependencyBuilder does.
        return (GeneratorT) this;
    }
    public GeneratorT withGroupId(String aValue)
    {
        instance.setGroupId(aValue);
        return (GeneratorT) this;
    }
    public GeneratorT withVersion(String aValue)
    {
        instance.setVersion(aValue);
        return (GeneratorT) this;
    }
    public GeneratorT withScope(MavenDependency.Scope aValue)
    {
        instance.setScope(aValue);
        return (GeneratorT) this;
    }
    public GeneratorT withSnapshotsRepository(Repository aValue)
    {
        instance.setSnapshotsRepository(aValue);
        return (GeneratorT) this;
    }
    public GeneratorT withReleaseRepository(Repository aValue)
    {
        instance.setReleaseRepository(aValue);
        return (GeneratorT) this;
    }
    public GeneratorT withClassifier(String aValue)
    {
        instance.setClassifier(aValue);
        return (GeneratorT) this;
    }
    public GeneratorT withOptional(Boolean aValue)
    {
        instance.setOptional(aValue);
        return (GeneratorT) this;
    }
    public GeneratorT withType(String aValue)
    {
        instance.setType(aValue);
        return (GeneratorT) this;
    }
    public GeneratorT withSystemPath(String aValue)
    {
        instance.setSystemPath(aValue);
        return (GeneratorT) this;
    }

    public GeneratorT withExclusions(java.util.List<String> aValue)
    {
        // Stores the caller's list as given, so later changes to that list show in the dependency;
        // copyFrom passes a new ArrayList.
        instance.setExclusions(aValue);
        return (GeneratorT) this;
    }

    public GeneratorT beingShared(boolean aValue)
    {
        instance.setSharedDependency(aValue);
        return (GeneratorT) this;
    }
}
