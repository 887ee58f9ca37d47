/*
 * Holds the XML element names of a Maven POM as string constants, such as coordinates, build,
 * plugins, executions, repositories, dependencies and properties. Callers can use them instead of
 * repeating literals. It keeps no state, and the private constructor blocks instantiation.
 */
package org.mule.tooling.core.m2.utils;

public final class MavenConstants {
  public static final String GROUP_ID = "groupId";
  public static final String ARTIFACT_ID = "artifactId";
  public static final String VERSION = "version";
  public static final String TEST_RESOURCE = "testResource";
  public static final String EXECUTIONS = "executions";
  public static final String ID = "id";
  public static final String REPOSITORY = "repository";
  public static final String REPOSITORIES = "repositories";
  public static final String DEPENDENCIES = "dependencies";
  public static final String EXECUTION = "execution";
  public static final String CONFIGURATION = "configuration";
  public static final String DIRECTORY = "directory";
  public static final String PROPERTIES = "properties";
  public static final String PLUGINS = "plugins";
  public static final String PLUGIN = "plugin";
  public static final String BUILD = "build";

  private MavenConstants() {}
}
