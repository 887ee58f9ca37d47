/*
 * Declares a Bayeux streaming client's lifecycle: start from a stored replay id, subscribe, stop,
 * and expose its channel, session control and settings.
 */
package org.mule.extension.salesforce.internal.service.streaming;

import java.util.function.Consumer;

import org.cometd.client.BayeuxClient;

public interface StreamingClient {

  BayeuxClient getClient();

  void start(long storedReplay);

  void stop();

  void subscribe(Long localReplayId);

  SessionControl getSessionControl();

  boolean isCacheEventsInMemory();

  String getChannelName();

  void registerStartReplayIdConsumer(Consumer<Long> consumer);
}
