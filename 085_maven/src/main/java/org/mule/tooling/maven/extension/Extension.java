/*
 * Binds one extension element of the extensions file by field access. JAXB fills the three fields
 * directly and needs the no-argument constructor to do so. After construction, only the version
 * can be changed.
 */
package org.mule.tooling.maven.extension;

import java.util.Optional;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

/**
 * One build extension of .mvn/extensions.xml: its coordinates, the version optional.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Extension {

  private String groupId;
  private String artifactId;
  private String version;

  public Extension() {
  }

  public Extension(String groupId, String artifactId, String version) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  /**
   * A version left out of the file reads as an empty Optional rather than null.
   */
  public Optional<String> getVersion() {
    return Optional.ofNullable(version);
  }

  public void setVersion(String version) {
    this.version = version;
  }
}
