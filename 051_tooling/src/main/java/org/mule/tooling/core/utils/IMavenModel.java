package org.mule.tooling.core.utils;

/**
 * The Maven coordinates a project is given when it becomes a Maven project.
 */
public interface IMavenModel {

  String getGroupId();

  String getArtifactId();

  String getVersion();
}
