/*
 * Resolves resources for an artifact through the class loader of its region. A resource can be
 * looked up by plain name, or by a Maven-style coordinate that the runtime formatter turns into a
 * resource path. invokeMethod gives callers across a string-only boundary the same four lookups by
 * method name. They pass the parameter types as class names and the arguments as strings.
 */
package org.mule.tooling.client.internal.artifact;

import java.io.InputStream;
import java.net.URL;
import java.util.Optional;

import org.mule.runtime.api.util.Preconditions;
import org.mule.runtime.core.internal.config.DefaultResourceLocator;
import org.mule.tooling.client.api.artifact.resources.ResourceLoader;
import org.mule.tooling.client.internal.Command;
import org.mule.tooling.client.internal.application.Artifact;
import org.mule.tooling.client.internal.serialization.Serializer;

public class DefaultResourceLoader implements ResourceLoader, Command {

  /**
   * Builds the lookup path from resource, groupId, artifactId, optional version, classifier and
   * type; findIn and loadFrom both go through it.
   */
  private final DefaultResourceLocator.ResourceLoaderFormatter formatter = new DefaultResourceLocator.ResourceLoaderFormatter();
  private final Artifact artifact;
  private final Serializer serializer;

  public DefaultResourceLoader(Artifact artifact, Serializer serializer) {
    this.artifact = artifact;
    this.serializer = serializer;
  }

  public InputStream getResourceAsStream(String resource) {
    return getClassLoader().getResourceAsStream(resource);
  }

  @Override
  public Optional<URL> findIn(String resource, String groupId, String artifactId, Optional<String> version, String classifier, String type) {
    // When the resource is missing, the class loader returns null, which becomes Optional.empty
    // here.
    return Optional.ofNullable(getResource(formatter.format(resource, groupId, artifactId, version, classifier, type)));
  }

  @Override
  public Optional<InputStream> loadFrom(String resource, String groupId, String artifactId, Optional<String> version, String classifier, String type) {
    return Optional.ofNullable(getResourceAsStream(formatter.format(resource, groupId, artifactId, version, classifier, type)));
  }

  private ClassLoader getClassLoader() {
    // Resolved on each call, so lookups follow the artifact's current region class loader.
    return artifact.getArtifactClassLoader().getRegionClassLoader().getClassLoader();
  }

  public URL getResource(String resource) {
    return getClassLoader().getResource(resource);
  }

  @Override
  public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
    switch (methodName) {
      case "getResourceAsStream": {
        // Each case first checks that the declared parameter type names exactly match its
        // signature and fails with the formatted message otherwise. Unlike findIn, this path
        // returns null for a missing resource.
        Preconditions.checkState(classes.length == 1 && classes[0].equals(String.class.getName()), String.format("Wrong type of arguments when invoking method created on %s", this.getClass().getName()));
        return getResourceAsStream(arguments[0]);
      }
      case "getResource": {
        Preconditions.checkState(classes.length == 1 && classes[0].equals(String.class.getName()), String.format("Wrong type of arguments when invoking method created on %s", this.getClass().getName()));
        return getResource(arguments[0]);
      }
      case "findIn": {
        Preconditions.checkState(classes.length == 6 && classes[0].equals(String.class.getName()) && classes[1].equals(String.class.getName()) && classes[2].equals(String.class.getName())
                && classes[3].equals(Optional.class.getName()) && classes[4].equals(String.class.getName()) && classes[5].equals(String.class.getName()),
                String.format("Wrong type of arguments when invoking method created on %s", this.getClass().getName()));
        // The fourth argument arrives serialized, so only it is deserialized back into the
        // Optional version; the other five are used as plain strings.
        return findIn(arguments[0], arguments[1], arguments[2], (Optional<String>) serializer.deserialize(arguments[3]), arguments[4], arguments[5]);
      }
      case "loadFrom": {
        Preconditions.checkState(classes.length == 6 && classes[0].equals(String.class.getName()) && classes[1].equals(String.class.getName()) && classes[2].equals(String.class.getName())
                && classes[3].equals(Optional.class.getName()) && classes[4].equals(String.class.getName()) && classes[5].equals(String.class.getName()),
                String.format("Wrong type of arguments when invoking method created on %s", this.getClass().getName()));
        return loadFrom(arguments[0], arguments[1], arguments[2], (Optional<String>) serializer.deserialize(arguments[3]), arguments[4], arguments[5]);
      }
      default:
        // Any other method name ends in the exception built by Command.methodNotFound.
        throw Command.methodNotFound(this.getClass(), methodName);
    }
  }
}
