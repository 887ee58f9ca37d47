package org.mule.tooling.client.internal.application;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.deployment.model.internal.tooling.ToolingArtifactClassLoader;
import org.mule.tooling.client.internal.ToolingArtifactContext;

/**
 * An application or domain that the tooling client has made from its content: its class loader and deployment properties,
 * held until disposed.
 */
public interface Artifact {

  String getId();

  /** The artifact's name, as its class loader knows it. */
  String getArtifactName();

  ToolingArtifactClassLoader getArtifactClassLoader();

  Map<String, String> getProperties();

  /** The extension models of the runtime and those of the artifact's plug-ins (a domain's included, for its applications). */
  List<ExtensionModel> getExtensionModels();

  /** The model of the artifact's configuration, with its domain's as parent. */
  ToolingApplicationModel getApplicationModel();

  /** The least runtime version the artifact declares. */
  MuleVersion getMinMuleVersion();

  /** The settings of the client that uses the artifact; an artifact fetched by another client gets that client's. */
  void setContext(ToolingArtifactContext context);

  /** The folder the artifact's content is expanded into. */
  File getRootArtifactFile();

  void dispose();
}
