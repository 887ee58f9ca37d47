/*
 * A bean mapped by annotations onto declarations of the dependencyresolver extension point.
 * groupId, artifactId and scope each come from an attribute of the same name. The type attribute
 * of every targetType child element is collected into a list. The accessors store and return
 * values as given, with no checks, so any field can be null.
 */
package org.mule.tooling.maven.ui;

import java.util.List;

import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionChildElement;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;

/**
 * An extension of <code>org.mule.tooling.maven.ui.dependencyresolver</code>: the Maven dependency (groupId, artifactId,
 * scope; its version is the project's Mule version) that message flow elements of the listed types need.
 */
@ExtensionPoint(extensionPointId = "org.mule.tooling.maven.ui.dependencyresolver")
public class MavenDependencyResolverExtension {

  /**
   * Each targetType child contributes its "type" attribute as one String entry of the list.
   */
  @ExtensionChildElement(childElementsName = "targetType", attributeName = "type", elementType = String.class)
  private List<String> targetTypes;

  @ExtensionAttribute
  private String groupId;

  @ExtensionAttribute
  private String artifactId;

  @ExtensionAttribute
  private String scope;

  public List<String> getTargetTypes() {
    return targetTypes;
  }

  public void setTargetTypes(List<String> targetTypes) {
    this.targetTypes = targetTypes;
  }

  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public void setArtifactId(String artifactId) {
    this.artifactId = artifactId;
  }

  public String getScope() {
    return scope;
  }

  public void setScope(String scope) {
    this.scope = scope;
  }
}
