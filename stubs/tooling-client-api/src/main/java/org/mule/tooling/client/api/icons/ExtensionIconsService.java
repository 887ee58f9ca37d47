// Stand-in for outside code: org.mule.tooling.client.api.icons.ExtensionIconsService, with the members its callers use.
package org.mule.tooling.client.api.icons;

import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;

/** Gives the icons a plug-in ships. */
public interface ExtensionIconsService {

  IconsResult getIconsFor(ArtifactDescriptor pluginDescriptor);
}
