/*
 * Implements every dependency change callback by forwarding the dependency and its old and new
 * values to one hook, defaultChange, which does nothing here. A subclass can override
 * defaultChange to handle any attribute change in one place, or override single callbacks.
 */
package org.mule.tooling.maven.ui.dependency;

import org.mule.tooling.core.m2.dependency.MavenDependency;

public class MavenDependencyChangeAdapter implements MavenDependencyChangeListener {
    /**
     * Values arrive as Object, so Scope and Boolean changes reach this hook like the String ones.
     */
    protected void defaultChange(MavenDependency dependency, Object previous, Object actual) {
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
    public void scopeChanged(MavenDependency dependency, MavenDependency.Scope previous, MavenDependency.Scope actual) {
        defaultChange(dependency, previous, actual);
    }

    @Override
    public void typeChanged(MavenDependency dependency, String previous, String actual) {
        defaultChange(dependency, previous, actual);
    }

    @Override
    public void systemPathChanged(MavenDependency dependency, String previous, String actual) {
        defaultChange(dependency,previous,actual);
    }

    @Override
    public void optionalChanged(MavenDependency dependency, Boolean previous, Boolean actual) {
        defaultChange(dependency,previous,actual);
    }
}
