/*
 * Supplies the Maven repositories declared for a project.
 */
package org.mule.tooling.core.model;

import java.util.List;

import org.mule.tooling.core.m2.Repository;

public interface IMavenRepositoriesProvider {

  List<Repository> getProjectRepositories();
}
