/*
 * Holds what the introspector read about one plug-in jar: its name, the coordinates taken from the
 * jar's repository path, and the Java versions its descriptor lists.
 */
package com.garletia.runtime.introspector.model.java;

import java.util.List;

/**
 * A plug-in packed in an application, with the Java versions its descriptor declares.
 */
public class MulePlugin {

  /**
   * The descriptor's "name" value, or the asset id when the descriptor gives none.
   */
  private final String name;
  private final String groupId;
  private final String assetId;
  /**
   * The version folder from the jar's path, taken as written.
   */
  private final String semverVersion;
  /**
   * Empty when the descriptor lacks the list or the jar lacks a descriptor.
   */
  private final List<String> supportedJavaVersions;

  public MulePlugin(String name, String groupId, String assetId, String semverVersion, List<String> supportedJavaVersions) {
    this.name = name;
    this.groupId = groupId;
    this.assetId = assetId;
    this.semverVersion = semverVersion;
    this.supportedJavaVersions = supportedJavaVersions;
  }

  public String getName() {
    return name;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getAssetId() {
    return assetId;
  }

  public String getSemverVersion() {
    return semverVersion;
  }

  public List<String> getSupportedJavaVersions() {
    return supportedJavaVersions;
  }
}
