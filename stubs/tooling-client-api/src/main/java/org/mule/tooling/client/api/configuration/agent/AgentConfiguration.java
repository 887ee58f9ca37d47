// Stand-in for outside code: org.mule.tooling.client.api.configuration.agent.AgentConfiguration, with the members its callers use.
package org.mule.tooling.client.api.configuration.agent;

import java.io.Serializable;
import java.net.URL;

/** Where the runtime's tooling agent listens. */
public class AgentConfiguration implements Serializable {

  private final URL toolingApiUrl;

  public AgentConfiguration(URL toolingApiUrl) {
    this.toolingApiUrl = toolingApiUrl;
  }

  public URL getToolingApiUrl() {
    return toolingApiUrl;
  }
}
