/*
 * Client-side resource for one component of a deployed domain, rooted at the base URL resolved
 * with the component's path parameter. The constructor resolves the URL once and shares it,
 * together with the JAX-RS client, with the connection, keys and value-provider sub-resources,
 * which are the same classes the application side uses.
 */
package org.mule.tooling.agent.rest.client.tooling.domains.domainId.components.componentId;

import javax.ws.rs.client.Client;

import org.mule.tooling.agent.rest.client.UriUtils;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.connection.Connection;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.keys.Keys;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.valueProviders.ValueProviders;

/**
 * A component of a deployed domain. A domain's components answer the same calls as an application's: connection
 * tests, metadata keys and value providers.
 */
public class ComponentId {

  private final String baseUrl;
  private final Client client;
  public final Connection connection;
  public final Keys keys;
  public final ValueProviders valueProviders;

  public ComponentId(String baseUrl, Client client, String uriParam) {
    // Must run before the sub-resources are built, because each of them receives the resolved URL.
    this.baseUrl = UriUtils.resolveUri(baseUrl, uriParam);
    this.client = client;
    this.connection = new Connection(getBaseUri(), getClient());
    this.keys = new Keys(getBaseUri(), getClient());
    this.valueProviders = new ValueProviders(getBaseUri(), getClient());
  }

  private Client getClient() {
    return client;
  }

  private String getBaseUri() {
    return baseUrl;
  }
}
