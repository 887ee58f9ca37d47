// Stand-in for outside code: org.mule.tooling.client.api.icons.IconsResult, with the members its callers use.
package org.mule.tooling.client.api.icons;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

/** The icons of a plug-in: its main icon (when it has one) and the others by name. */
public class IconsResult implements Serializable {

  private static final long serialVersionUID = 1L;

  private final byte[] extensionIcon;
  private final Map<String, byte[]> additionalIcons;

  public IconsResult(byte[] extensionIcon, Map<String, byte[]> additionalIcons) {
    this.extensionIcon = extensionIcon;
    this.additionalIcons = Collections.unmodifiableMap(additionalIcons);
  }

  public Optional<byte[]> getExtensionIcon() {
    return Optional.ofNullable(extensionIcon);
  }

  public Map<String, byte[]> getAdditionalIcons() {
    return additionalIcons;
  }
}
