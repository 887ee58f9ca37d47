/*
 * Builds a CometD BayeuxClient that talks to the given endpoint over the supplied custom Jetty
 * transport.
 */
package org.mule.extension.salesforce.internal.service.streaming.transport;

import org.cometd.client.BayeuxClient;

public class BayeuxClientFactory {

  public BayeuxClient create(String endpoint, CustomJettyHttpClientTransport transport) {
    return new BayeuxClient(endpoint, transport);
  }
}
