package org.mule.tooling.client.api;

import java.net.MalformedURLException;

import org.mule.tooling.runtime.tooling.ToolingProject;

/**
 * The studio's client of the tooling instance: it opens a tooling application for a project and serializes
 * configurations.
 */
public interface ToolingClient {

  ToolingApplication newToolingApplication(ToolingProject toolingProject) throws MalformedURLException;

  ToolingSerializationService getArtifactSerializationService();
}
