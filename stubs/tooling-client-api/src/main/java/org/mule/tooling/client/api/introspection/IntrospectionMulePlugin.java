// Stand-in for outside code: org.mule.tooling.client.api.introspection.IntrospectionMulePlugin, with the members its callers use.
package org.mule.tooling.client.api.introspection;

import java.io.Serializable;
import java.util.List;

/** A plug-in an application uses, with the Java versions it declares it supports. */
public class IntrospectionMulePlugin implements Serializable {

  private final String name;
  private final String groupId;
  private final String assetId;
  private final String semverVersion;
  private final List<String> supportedJavaVersions;

  public IntrospectionMulePlugin(String name, String groupId, String assetId, String semverVersion,
                                 List<String> supportedJavaVersions) {
    this.name = name;
    this.groupId = groupId;
    this.assetId = assetId;
    this.semverVersion = semverVersion;
    this.supportedJavaVersions = supportedJavaVersions;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {

    private String name;
    private String groupId;
    private String assetId;
    private String semverVersion;
    private List<String> supportedJavaVersions;

    public Builder withName(String name) {
      this.name = name;
      return this;
    }

    public Builder withGroupId(String groupId) {
      this.groupId = groupId;
      return this;
    }

    public Builder withAssetId(String assetId) {
      this.assetId = assetId;
      return this;
    }

    public Builder withSemverVersion(String semverVersion) {
      this.semverVersion = semverVersion;
      return this;
    }

    public Builder withSupportedJavaVersions(List<String> supportedJavaVersions) {
      this.supportedJavaVersions = supportedJavaVersions;
      return this;
    }

    public IntrospectionMulePlugin build() {
      return new IntrospectionMulePlugin(name, groupId, assetId, semverVersion, supportedJavaVersions);
    }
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
