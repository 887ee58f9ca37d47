// Stand-in for outside code: org.mule.runtime.module.artifact.api.descriptor.DomainDescriptor, with the members its callers use.
package org.mule.runtime.module.artifact.api.descriptor;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.mule.runtime.api.meta.MuleVersion;

/** What describes a domain: its coordinates, folder, configuration files and the plug-ins its applications share. */
public interface DomainDescriptor extends ArtifactDescriptor {

  String getName();

  File getArtifactLocation();

  Set<ArtifactPluginDescriptor> getPlugins();

  List<String> getConfigResources();

  MuleVersion getMinMuleVersion();
}
