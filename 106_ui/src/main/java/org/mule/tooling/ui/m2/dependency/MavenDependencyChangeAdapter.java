/*
 * All eight listener callbacks forward to the single defaultChange hook, passing the previous and
 * new values as Object. A subclass can therefore react to every kind of change with one override,
 * or replace only the callbacks it needs.
 */
package org.mule.tooling.ui.m2.dependency;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.MavenDependency.Scope;

/**
 * Adapter for {@link MavenDependencyChangeListener} that assigns a default implementation for every callback of the listener
 * interface.
 */
public class MavenDependencyChangeAdapter implements MavenDependencyChangeListener {

    /**
     * Does nothing by default. previous may be null, and values arrive boxed: scope changes pass
     * Scope instances and optional changes pass Boolean.
     */
    protected void defaultChange(MavenDependency dependency, Object previous, Object actual) {
        // Do nothing
    }

    @Override
    public void groupIdChanged(MavenDependency dependency, String previous, String actual) {
        defaultChange(dependency, previous, actual);
    }

    @Override
    public void artifactIdChanged(MavenDependency dependency, String previous, String actual) {
        defaultChange(dependency, previous, actual);
    }

    @Override
    public void versionChanged(MavenDependency dependency, String previous, String actual) {
        defaultChange(dependency, previous, actual);
    }

    @Override
    public void classifierChanged(MavenDependency dependency, String previous, String actual) {
        defaultChange(dependency, previous, actual);
    }

    @Override
    public void scopeChanged(MavenDependency dependency, Scope previous, Scope actual) {
        // Scope values reach defaultChange unconverted, so an override must cast according to
        // which callback delivered them.
        defaultChange(dependency, previous, actual);
    }

    @Override
    public void typeChanged(MavenDependency dependency, String previous, String actual) {
        defaultChange(dependency, previous, actual);
    }

    @Override
    public void systemPathChanged(MavenDependency dependency, String previous, String actual) {
        defaultChange(dependency, previous, actual);
    }

    @Override
    public void optionalChanged(MavenDependency dependency, Boolean previous, Boolean actual) {
        defaultChange(dependency, previous, actual);
    }
}
