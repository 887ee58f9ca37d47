package org.mule.tooling.client.internal.application;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.deployment.model.api.artifact.ToolingArtifactClassLoader;

/**
 * An application or domain that the tooling client has made from its content: its class loader, deployment properties,
 * configuration and extension models, held until disposed.
 */
public interface Artifact {

  ToolingArtifactClassLoader getArtifactClassLoader();

  Map<String, String> getProperties();

  /** The artifact's configuration as the runtime reads it, with its parent's (the domain's) when it has one. */
  ToolingApplicationModel getApplicationModel();

  /** The extension models of the plug-ins the artifact uses. */
  List<ExtensionModel> getExtensionModels();

  /** The folder the artifact's content is expanded into. */
  File getRootArtifactFile();

  void dispose();
}
