/*
 * Collects the parts of a streaming client through chained setters and passes all of them to
 * StreamingClientImpl in build. The HTTP adapter and scheduler service are required in the
 * constructor. Every other field stays null or false unless its setter is called, and build checks
 * none of them. Setters may be called in any order and each replaces the earlier value, except
 * withListener, which accumulates entries.
 */
package org.mule.extension.salesforce.internal.service.streaming;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Function;

import org.cometd.bayeux.client.ClientSessionChannel.MessageListener;
import org.mule.extension.salesforce.internal.service.streaming.replayidtracking.SalesforceReplayExtension;
import org.mule.extension.salesforce.internal.service.streaming.transport.BayeuxClientFactory;
import org.mule.extension.salesforce.internal.service.streaming.transport.HttpClientAdapter;
import org.mule.extension.salesforce.internal.source.SubscribeParams;
import org.mule.runtime.api.scheduler.SchedulerService;
import org.mule.runtime.api.util.Pair;

public class StreamingClientBuilder {

  private BayeuxParameters bayeuxParameters;
  private SessionControl sessionControl;
  private SubscribeParams subscribeParams;
  private MessageListener topicListener;
  private SalesforceReplayExtension salesforceReplayExtension;
  private BayeuxClientFactory bayeuxClientFactory;
  private boolean cacheEventsInMemory;
  private String flowName;
  /**
   * Each entry pairs a channel name with a function that makes that channel's listener from the
   * built client. Adding a pair equal to one already held has no effect.
   */
  private final Set<Pair<String, Function<StreamingClient, MessageListener>>> listenerInfoSuppliers = new CopyOnWriteArraySet<>();
  private final HttpClientAdapter httpClientAdapter;
  private final SchedulerService schedulerService;

  public StreamingClientBuilder(HttpClientAdapter httpClientAdapter, SchedulerService schedulerService) {
    this.httpClientAdapter = httpClientAdapter;
    this.schedulerService = schedulerService;
  }

  public StreamingClientBuilder withBayeuxParameters(BayeuxParameters bayeuxParameters) {
    this.bayeuxParameters = bayeuxParameters;
    return this;
  }

  public StreamingClientBuilder withBayeuxClientFactory(BayeuxClientFactory bayeuxClientFactory) {
    this.bayeuxClientFactory = bayeuxClientFactory;
    return this;
  }

  public StreamingClientBuilder withSessionControl(SessionControl sessionControl) {
    this.sessionControl = sessionControl;
    return this;
  }

  public StreamingClientBuilder withReplayExtension(SalesforceReplayExtension replayExtension) {
    this.salesforceReplayExtension = replayExtension;
    return this;
  }

  /**
   * Stores the supplier without applying it, since no client exists yet to pass to it; call this
   * once per channel to register several.
   */
  public StreamingClientBuilder withListener(String channel, Function<StreamingClient, MessageListener> listenerSupplier) {
    this.listenerInfoSuppliers.add(new Pair<>(channel, listenerSupplier));
    return this;
  }

  public StreamingClientBuilder withTopicListener(MessageListener topicListener) {
    this.topicListener = topicListener;
    return this;
  }

  public StreamingClientBuilder withSubscribeParams(SubscribeParams subscribeParams) {
    this.subscribeParams = subscribeParams;
    return this;
  }

  /**
   * Defaults to false when not called.
   */
  public StreamingClientBuilder isCacheEventsInMemory(boolean cacheEventsInMemory) {
    this.cacheEventsInMemory = cacheEventsInMemory;
    return this;
  }

  public StreamingClientBuilder withFlowName(String flowName) {
    this.flowName = flowName;
    return this;
  }

  /**
   * Each call creates a new client from the current field values. Every client built by this
   * builder receives the same listener set instance, not a copy.
   */
  public StreamingClient build() {
    return new StreamingClientImpl(httpClientAdapter, bayeuxParameters, sessionControl, subscribeParams, listenerInfoSuppliers,
        topicListener, salesforceReplayExtension, bayeuxClientFactory, cacheEventsInMemory, flowName, schedulerService);
  }

}
