package org.mule.tooling.platform.dependencymanagement;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.mule.tooling.core.m2.Repository;
import org.mule.tooling.core.m2.dependency.MavenCoordinates;
import org.mule.tooling.core.m2.dependency.MavenDependency;

/**
 * Null-object model: it answers every query with nothing instead of null. It holds no state, so
 * one shared instance serves every caller.
 */
public class EmptyDependencyModel implements IDependencyModel {

  private static EmptyDependencyModel INSTANCE = new EmptyDependencyModel();

  /**
   * - Returns a singleton instance of {@link EmptyDependencyModel}
   *
   * @return {@link EmptyDependencyModel}
   */
  public static EmptyDependencyModel getInstance() {
    return INSTANCE;
  }

  /**
   * - Returns an empty collection
   *
   * @return {@link List<Repository>}
   */
  @Override
  public List<Repository> getProjectRepositories() {
    return Collections.emptyList();
  }

  /**
   * - Returns an empty {@link Optional}
   *
   * @return {@link Optional<MavenCoordinates>}
   */
  @Override
  public Optional<MavenCoordinates> getProjectCoords() {
    return Optional.empty();
  }

  /**
   * - Returns an empty collection
   *
   * @return {@link List<MavenDependency>}
   */
  @Override
  public List<MavenDependency> getDependencies() {
    return Collections.emptyList();
  }
}
