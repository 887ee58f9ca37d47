/*
 * Expands ${...} references in a string using the project's POM model and a snapshot of JVM system
 * properties. doResolve runs three passes in order: project coordinates (artifactId, groupId,
 * version, with or without the project. prefix, with the parent's values applied after the
 * project's), then system properties, then names from the POM's properties section, whose values
 * are themselves resolved recursively. A POM that is not well formed makes resolution throw
 * IllegalStateException. Placeholders not found in any source stay in the text.
 */
package org.mule.tooling.core.m2;

import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.maven.model.Model;
import org.apache.maven.model.Parent;
import org.mule.tooling.core.m2.internal.PomFileHandler;

public class MavenPropertyResolver implements IMavenPropertyResolver {

  /**
   * Recursion limit for nested property values; once depth passes it, resolution throws, which
   * stops self-referencing properties.
   */
  private static final int MAX_DEPTH = 128;

  private PomFileHandler pomFileHandler;
  private Properties systemProperties;

  public MavenPropertyResolver(PomFileHandler pomFileHandler) {
    this.pomFileHandler = pomFileHandler;
    // Copy taken once at construction, so later System.setProperty calls are not seen.
    this.systemProperties = (Properties) System.getProperties().clone();
  }

  @Override
  public String resolveProperties(String propertyToResolve) {
    if (propertyToResolve != null) {
      // Null input yields an empty string rather than null.
      return doResolve(0, propertyToResolve);
    } else {
      return "";
    }
  }

  private String doResolve(int depth, String propertyToResolve) {
    if (depth > MAX_DEPTH)
      throw new RuntimeException("Cannot resolve property " + propertyToResolve
          + " since it appears to be in a recursive loop");
    propertyToResolve = replaceProjectProperties(propertyToResolve);
    propertyToResolve = replaceSystemProperties(propertyToResolve);
    propertyToResolve = resolveUnknownProperties(depth, propertyToResolve);
    return propertyToResolve;
  }

  /**
   * For each placeholder defined in the POM, resolves its value one level deeper and replaces
   * every occurrence of that placeholder. For example, with name=${artifactId} and artifactId foo,
   * "${name}" becomes "foo".
   */
  private String resolveUnknownProperties(int depth, String propertyToResolve) {
    Pattern expository = Pattern.compile("\\$\\{([^\\}]+)\\}");
    Matcher matcher = expository.matcher(propertyToResolve);
    while (matcher.find()) {
      String propertyName = matcher.group(1);
      Optional<String> property = getProperty(propertyName);
      if (property.isPresent()) {
        String result = doResolve(++depth, property.get());
        propertyToResolve = propertyToResolve.replaceAll(property(propertyName), result);
      }
    }
    return propertyToResolve;
  }

  private Optional<String> getProperty(String propertyName) {
    return Optional.ofNullable(pomFileHandler.getMavenModel().getProperties()).map(properties -> properties.getProperty(propertyName));
  }

  /**
   * Each system property key is tried as ${key} or ${project.key}; quoteReplacement keeps any $ or
   * backslash in the value literal.
   */
  private String replaceSystemProperties(String propertyToResolve) {
    String resolvedProperty = propertyToResolve;
    for (Map.Entry<Object, Object> entry : systemProperties.entrySet()) {
      String current = resolvedProperty;
      resolvedProperty = getProjectProperty(current, (String) entry.getKey())
          .map(p -> current.replaceAll(p, Matcher.quoteReplacement((String) entry.getValue())))
          .orElse(current);
    }
    return resolvedProperty;
  }

  private String replaceProjectProperties(String propertyToResolve) {
    if (!pomFileHandler.isPomWellFormed()) {
      if (pomFileHandler.getPomFile() != null) {
        throw new IllegalStateException("Trying to execute an operation over project "
            + pomFileHandler.getPomFile().getPath() + " , which pom file is not well formed");
      } else {
        throw new IllegalStateException("Trying to execute an operation over a project which pom file is not well formed");
      }
    }
    Model mavenModel = pomFileHandler.getMavenModel();
    propertyToResolve = replaceProperty(propertyToResolve, "artifactId", mavenModel.getArtifactId());
    propertyToResolve = replaceProperty(propertyToResolve, "groupId", mavenModel.getGroupId());
    propertyToResolve = replaceProperty(propertyToResolve, "version", mavenModel.getVersion());

    Parent parent = mavenModel.getParent();
    if (parent != null) {
      // Runs after the project's own values, so it only fills placeholders that remain because the
      // project omitted that field, such as a version inherited from the parent.
      propertyToResolve = replaceProperty(propertyToResolve, "artifactId", parent.getArtifactId());
      propertyToResolve = replaceProperty(propertyToResolve, "groupId", parent.getGroupId());
      propertyToResolve = replaceProperty(propertyToResolve, "version", parent.getVersion());
    }

    return propertyToResolve;
  }

  private String replaceProperty(String propertyToResolve, final String propertyName, String propertyValue) {
    if (propertyValue != null) {
      return getProjectProperty(propertyToResolve, propertyName)
          .map(property -> propertyToResolve.replaceAll(property, propertyValue)).orElse(propertyToResolve);
    } else {
      return propertyToResolve;
    }
  }

  /**
   * Returns whichever pattern, ${name} or ${project.name}, occurs first in the candidate order, so
   * each call replaces only that one form.
   */
  private Optional<String> getProjectProperty(String propertyToResolve, String property) {
    return getPropertyIfExist(propertyToResolve, property(property), property("project." + property));
  }

  private Optional<String> getPropertyIfExist(String propertyToResolve, String... candidates) {
    for (String prop : candidates) {
      if (propertyToResolve.matches(".*" + prop + ".*"))
        return Optional.of(prop);
    }
    return Optional.empty();
  }

  /**
   * Builds a regex that matches the literal text ${name}.
   */
  private String property(String name) {
    return "\\$\\{" + name + "\\}";
  }

}
