package org.mule.tooling.core.m2;

import java.util.List;

import org.mule.tooling.core.m2.dependency.MavenDependency;

/**
 * The extensions (Maven dependencies) that a runtime adds by default: to every project, and to new projects.
 */
public interface DefaultExtensionDependenciesProvider {

  List<MavenDependency> getDefaultExtensions();

  List<MavenDependency> getNewProjectDefaultExtensions();
}
