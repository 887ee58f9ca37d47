/*
 * Search listener that is also told the chosen dependency when it changes.
 */
package org.mule.tooling.maven.ui.dependency;

import org.mule.tooling.ui.m2.dependency.MavenDependencySearchListener;
import org.mule.tooling.core.m2.dependency.MavenDependency;

public interface MavenDependencyPickerListener extends MavenDependencySearchListener {
    void dependencyChanged(MavenDependency dependency);
}
