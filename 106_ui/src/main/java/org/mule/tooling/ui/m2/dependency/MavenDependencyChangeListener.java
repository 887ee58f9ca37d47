package org.mule.tooling.ui.m2.dependency;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.MavenDependency.Scope;

/**
 * Listener for value changes on {@link MavenDependency}.
 */
public interface MavenDependencyChangeListener {

  /**
   * @param dependency the dependency that changed.
   * @param previous   previous value of group ID (may be {@code null}).
   * @param actual     actual new value of group ID.
   */
  void groupIdChanged(MavenDependency dependency, String previous, String actual);

  /**
   * @param dependency the dependency that changed.
   * @param previous   previous value of artifact ID (may be {@code null}).
   * @param actual     actual new value of artifact ID.
   */
  void artifactIdChanged(MavenDependency dependency, String previous, String actual);

  /**
   * @param dependency the dependency that changed.
   * @param previous   previous version (may be {@code null}).
   * @param actual     actual new version.
   */
  void versionChanged(MavenDependency dependency, String previous, String actual);

  /**
   * @param dependency the dependency that changed.
   * @param previous   previous classifier (may be {@code null}).
   * @param actual     actual new classifier (may be {@code null}).
   */
  void classifierChanged(MavenDependency dependency, String previous, String actual);

  /**
   * @param dependency the dependency that changed.
   * @param previous   previous scope (may be {@code null}).
   * @param actual     actual new scope.
   */
  void scopeChanged(MavenDependency dependency, Scope previous, Scope actual);

  /**
   * @param dependency the dependency that changed.
   * @param previous   previous type (may be {@code null}).
   * @param actual     actual new type (may be {@code null}).
   */
  void typeChanged(MavenDependency dependency, String previous, String actual);

  /**
   * @param dependency the dependency that changed.
   * @param previous   previous system path (may be {@code null}).
   * @param actual     actual new system path (may be {@code null}).
   */
  public void systemPathChanged(MavenDependency dependency, String previous, String actual);

  /**
   * @param dependency the dependency that changed.
   * @param previous   previous optional value (may be {@code null}).
   * @param actual     actual new optional value.
   */
  public void optionalChanged(MavenDependency dependency, Boolean previous, Boolean actual);
}
