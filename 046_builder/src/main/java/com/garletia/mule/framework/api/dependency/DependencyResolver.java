package com.garletia.mule.framework.api.dependency;

import java.io.File;
import java.net.URL;
import java.nio.file.Paths;

import org.mule.framework.internal.dependency.LocalDependencyResolver;
import org.mule.maven.client.api.model.MavenConfiguration;

/**
 * Finds the jar of a Maven artifact.
 */
public interface DependencyResolver {

  URL resolve(String groupId, String artifactId, String version, String classifier);

  /**
   * Resolves from the local repository that the configuration names.
   */
  static DependencyResolver defaultDependencyResolver(MavenConfiguration mavenConfiguration) {
    File localRepository = mavenConfiguration.getLocalMavenRepositoryLocation();
    return new LocalDependencyResolver(localRepository.toPath());
  }

  /**
   * Resolves from the user's local Maven repository.
   */
  static DependencyResolver defaultDependencyResolver() {
    return new LocalDependencyResolver(Paths.get(System.getProperty("user.home"), ".m2", "repository"));
  }
}
