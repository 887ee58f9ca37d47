package org.mule.tooling.internal.customization;

import jakarta.inject.Inject;

import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.osgi.framework.Bundle;

/**
 * A hand-written editor XML for an extension, contributed to extension point
 * {@code org.mule.tooling.extension.api.editorProvider} (element {@code customEditor}): the extension's group and
 * artifact ids, the version range it applies to, and the editor file's path in the contributing bundle.
 */
@ExtensionPoint(extensionPointId = "org.mule.tooling.extension.api.editorProvider", elementName = "customEditor")
public class CustomEditorProvider {

  @ExtensionAttribute
  private String groupId;

  @ExtensionAttribute
  private String artifactId;

  @ExtensionAttribute
  private String version;

  @ExtensionAttribute
  private String path;

  @Inject
  private Bundle bundle;

  /**
   * "groupId:artifactId", the key custom editors are found under.
   */
  public String getGA() {
    return groupId + ":" + artifactId;
  }

  public String getVersion() {
    return version;
  }

  public String getPath() {
    return path;
  }

  public Bundle getBundle() {
    return bundle;
  }
}
