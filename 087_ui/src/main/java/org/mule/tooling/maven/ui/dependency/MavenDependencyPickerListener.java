package org.mule.tooling.maven.ui.dependency;

import org.mule.tooling.maven.dependency.MavenDependency;

/**
 * Search listener that is also told when the chosen dependency changes.
 */
public interface MavenDependencyPickerListener extends MavenDependencySearchListener {
    void dependencyChanged(MavenDependency dependency);
}
