/*
 * Jetty-backed adapter in which start and stop delegate to the single HttpClient supplied at
 * construction. Every transport it creates receives that same client, so stopping the adapter
 * stops the client underneath all of them.
 */
package org.mule.extension.salesforce.internal.service.streaming.transport;

import java.util.Map;

import org.eclipse.jetty.client.HttpClient;
import org.mule.runtime.api.scheduler.SchedulerService;

public class HttpClientAdapterImpl implements HttpClientAdapter {

  private final HttpClient httpClient;

  public HttpClientAdapterImpl(HttpClient httpClient) {
    this.httpClient = httpClient;
  }

  @Override
  public void start() throws Exception {
    httpClient.start();
  }

  @Override
  public void stop() throws Exception {
    httpClient.stop();
  }

  @Override
  public CustomJettyHttpClientTransport getCustomHttpTransport(Map<String, Object> options,
                                                               String username,
                                                               String bearerToken,
                                                               boolean isCacheEventsInMemoryEnabled,
                                                               String channelName,
                                                               String flowName,
                                                               SchedulerService schedulerService) {

    // Arguments are passed through unchanged, with the shared httpClient inserted after the
    // options. Each call builds a new transport, and none is cached.
    return new CustomJettyHttpClientTransport(options, httpClient, username, bearerToken, isCacheEventsInMemoryEnabled,
                                              channelName, flowName, schedulerService);

  }

}
