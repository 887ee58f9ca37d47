/*
 * Creates tooling applications for projects by turning each project path into a URL and asking the
 * runtime client for a new artifact. It also exposes the runtime's serialization service through
 * an adapter. Both methods use only the runtime client given at construction.
 */
package org.mule.tooling.client.agent.impl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.mule.tooling.client.api.ToolingApplication;
import org.mule.tooling.client.api.ToolingClient;
import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.api.ToolingSerializationService;
import org.mule.tooling.runtime.tooling.ToolingProject;

public class DefaultAgentToolingClient implements ToolingClient {

  private ToolingRuntimeClient toolingRuntimeClient;

  public DefaultAgentToolingClient(ToolingRuntimeClient toolingRuntimeClient) {
    this.toolingRuntimeClient = toolingRuntimeClient;
  }

  @Override
  public ToolingApplication newToolingApplication(ToolingProject toolingProject) throws MalformedURLException {
    // Converts Path to URI to URL; a URI that cannot form a URL reaches the caller as
    // MalformedURLException.
    URL url = toolingProject.getPath().toUri().toURL();
    Map<String, String> properties = new HashMap<>();
    // The project's scope name is the only property given to the new artifact, stored under a
    // fixed key.
    properties.put("org.mule.tooling.client.agent.scope", toolingProject.getScope().getName());
    return new DefaultAgentMuleApplication(toolingRuntimeClient.newToolingArtifact(url, properties));
  }

  @Override
  public ToolingSerializationService getArtifactSerializationService() {
    return new ToolingClientSerializationService(toolingRuntimeClient.artifactSerializationService());
  }

}
