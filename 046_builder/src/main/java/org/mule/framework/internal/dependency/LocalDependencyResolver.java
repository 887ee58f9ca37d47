/*
 * Maps Maven coordinates to a jar URL in a local repository folder without reading the jar; it
 * only checks that the computed path is a regular file.
 */
package org.mule.framework.internal.dependency;

import com.garletia.mule.framework.api.dependency.DependencyResolver;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Resolves artifacts from a Maven repository folder laid out as Maven lays it:
 * {@code group/path/artifactId/version/artifactId-version[-classifier].jar}.
 */
public class LocalDependencyResolver implements DependencyResolver {

  private final Path repository;

  public LocalDependencyResolver(Path repository) {
    this.repository = repository;
  }

  @Override
  public URL resolve(String groupId, String artifactId, String version, String classifier) {
    // For example, demo-connector, 1.0.0 and classifier mule-plugin give
    // demo-connector-1.0.0-mule-plugin.jar; a null classifier drops the suffix.
    String fileName = artifactId + "-" + version + (classifier != null ? "-" + classifier : "") + ".jar";
    Path jar = repository.resolve(groupId.replace('.', '/')).resolve(artifactId).resolve(version).resolve(fileName);
    // A missing path, or a directory at that path, fails with the coordinates and the repository
    // in the message.
    if (!Files.isRegularFile(jar)) {
      throw new IllegalArgumentException("Cannot resolve " + groupId + ":" + artifactId + ":" + version
          + (classifier != null ? ":" + classifier : "") + " from " + repository);
    }
    try {
      return jar.toUri().toURL();
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
