/*
 * Callbacks for changes to a Maven dependency's attributes, one per attribute, each getting the
 * dependency plus its previous and new value.
 */
package org.mule.tooling.maven.ui.dependency;

import org.mule.tooling.core.m2.dependency.MavenDependency;

public interface MavenDependencyChangeListener {
    public void groupIdChanged(MavenDependency dependency, String previous, String actual);

    public void artifactIdChanged(MavenDependency dependency, String previous, String actual);

    public void versionChanged(MavenDependency dependency, String previous, String actual);

    public void classifierChanged(MavenDependency dependency, String previous, String actual);

    /**
     * Scope and optional use their own types, not String.
     */
    public void scopeChanged(MavenDependency dependency, MavenDependency.Scope previous, MavenDependency.Scope actual);

    public void typeChanged(MavenDependency dependency, String previous, String actual);

    public void systemPathChanged(MavenDependency dependency, String previous, String actual);

    public void optionalChanged(MavenDependency dependency, Boolean previous, Boolean actual);
}
