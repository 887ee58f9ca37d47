/*
 * Declares how to start and stop an HTTP client, plus a factory method for streaming transports
 * bound to that client. The factory receives the connection options, the credentials, the flag for
 * caching events in memory, the channel and flow that identify the subscription, and a scheduler
 * service.
 */
package org.mule.extension.salesforce.internal.service.streaming.transport;

import java.util.Map;

import org.mule.runtime.api.scheduler.SchedulerService;

public interface HttpClientAdapter {

  void start() throws Exception;

  void stop() throws Exception;

  CustomJettyHttpClientTransport getCustomHttpTransport(Map<String, Object> options,
                                                        String username,
                                                        String bearerToken,
                                                        boolean isCacheEventsInMemoryEnabled,
                                                        String channelName,
                                                        String flowName,
                                                        SchedulerService schedulerService);
}
