/*
 * Read access to a project's dependency data: optional project coordinates and the declared
 * dependency list, plus the Maven repositories from IMavenRepositoriesProvider.
 */
package org.mule.tooling.platform.dependencymanagement;

import java.util.List;
import java.util.Optional;

import org.mule.tooling.core.m2.dependency.MavenCoordinates;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMavenRepositoriesProvider;

public interface IDependencyModel extends IMavenRepositoriesProvider {

  Optional<MavenCoordinates> getProjectCoords();


  List<MavenDependency> getDependencies();
}
