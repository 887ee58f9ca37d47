package org.mule.tooling.ui.m2.dependency;

import org.mule.tooling.core.m2.dependency.MavenDependency;

/**
 * Search listener that is also told which dependency was picked.
 */
public interface MavenDependencyPickerListener extends MavenDependencySearchListener {

  /**
   * Called when the dependency changes.
   * 
   * @param mavenDependency the selected dependency
   */
  public abstract void dependencyChanged(MavenDependency mavenDependency);

}
