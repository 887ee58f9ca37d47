package org.mule.tooling.client.internal.application;

import java.util.Map;

import org.mule.runtime.deployment.model.api.artifact.ToolingArtifactClassLoader;

/**
 * An application or domain that the tooling client has made from its content: its class loader and deployment properties,
 * held until disposed.
 */
public interface Artifact {

  ToolingArtifactClassLoader getArtifactClassLoader();

  Map<String, String> getProperties();

  void dispose();
}
