/*
 * Checked exception signalling that no extension editor model could be resolved for a Maven
 * dependency; it stores only that dependency.
 */
package org.mule.tooling.core.module.internal;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.internal.MavenCore;

public class ExtensionResolutionException extends Exception {

  private static final long serialVersionUID = 1L;

  private MavenDependency dependency;

  public ExtensionResolutionException(MavenDependency dependency) {
    this.dependency = dependency;
  }

  /**
   * The message is rebuilt on every call from the dependency's coordinates.
   */
  @Override
  public String getMessage() {
    return "Cannot resolve extension editor model for dependency: " + MavenCore.getCoords(dependency);
  }

}
