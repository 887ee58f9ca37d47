/*
 * Holds two dependency lists fixed at construction and returns them unchanged, adding only a
 * readable toString.
 */
package org.mule.tooling.core.runtime.server.defaultextensions.internal;

import java.util.List;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.runtime.server.defaultextensions.RuntimeDefaultExtensions;

public class PojoRuntimeDefaultExtensions implements RuntimeDefaultExtensions {

  private final List<MavenDependency> defaultExtensions;
  private final List<MavenDependency> newProjectDefaultExtensions;

  /**
   * Keeps the given references as they are; neither list is copied or checked for null, so callers
   * get exactly what the supplier passed in.
   */
  public PojoRuntimeDefaultExtensions(List<MavenDependency> defaultExtensions, List<MavenDependency> newProjectDefaultExtensions) {
    this.defaultExtensions = defaultExtensions;
    this.newProjectDefaultExtensions = newProjectDefaultExtensions;
  }

  @Override
  public List<MavenDependency> getDefaultExtensions() {
    return defaultExtensions;
  }

  @Override
  public List<MavenDependency> getNewProjectDefaultExtensions() {
    return newProjectDefaultExtensions;
  }

  /**
   * Prints both lists through their own toString, for example [a, b].
   */
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("PojoRuntimeDefaultExtensionsConfiguration [defaultExtensions=").append(defaultExtensions)
        .append(", newProjectDefaultExtensions=").append(newProjectDefaultExtensions).append("]");
    return sb.toString();
  }

}
