/*
 * Runs one CometD Bayeux streaming connection for a single Salesforce topic and its replay
 * tracking. start seeds the replay id and records the extra channel listeners, then starts the
 * HTTP client and a new BayeuxClient that sends the handshake. subscribe, which needs a prior
 * start, attaches the topic listener to the topic channel. stop undoes start in reverse order.
 * Each topic's current BayeuxClient is kept in the shared SessionControl map, so an old client is
 * disconnected before a new one replaces it.
 */
package org.mule.extension.salesforce.internal.service.streaming;

import static java.lang.String.format;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Function;

import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.bayeux.client.ClientSessionChannel.MessageListener;
import org.cometd.client.BayeuxClient;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.extension.salesforce.internal.service.streaming.listeners.MessageListenerInfo;
import org.mule.extension.salesforce.internal.service.streaming.listeners.SubscribeListener;
import org.mule.extension.salesforce.internal.service.streaming.replayidtracking.SalesforceReplayExtension;
import org.mule.extension.salesforce.internal.service.streaming.transport.BayeuxClientEventsHolder;
import org.mule.extension.salesforce.internal.service.streaming.transport.BayeuxClientFactory;
import org.mule.extension.salesforce.internal.service.streaming.transport.CustomJettyHttpClientTransport;
import org.mule.extension.salesforce.internal.service.streaming.transport.HttpClientAdapter;
import org.mule.extension.salesforce.internal.source.SubscribeParams;
import org.mule.runtime.api.scheduler.SchedulerService;
import org.mule.runtime.api.util.Pair;
import org.mule.runtime.extension.api.exception.ModuleException;

public class StreamingClientImpl implements StreamingClient {

  private static final ConnectorLogger logger = ConnectorLoggerImpl.newInstance(StreamingClientImpl.class);

  private static final String CLIENT_MESSAGE = "client";
  /**
   * Timeout passed to BayeuxClient.disconnect for both the old client and this client; CometD
   * reads it as milliseconds.
   */
  private static final long DISCONNECTING_TIMEOUT = 1000L;

  private final BayeuxParameters bayeuxParameters;
  private final SessionControl sessionControl;
  /**
   * Null until bayeuxStart and again after bayeuxStop; replaced with a new client on every start.
   */
  private BayeuxClient client;
  private final HttpClientAdapter httpClientAdapter;
  private final SubscribeParams subscribeParams;
  /**
   * Only the false-to-true change runs start's body and only the true-to-false change runs stop's
   * body, so repeated calls do nothing.
   */
  private final AtomicBoolean running = new AtomicBoolean(false);
  /**
   * Filled in start from listenerInfoSuppliers and read by addListeners and removeListeners;
   * copy-on-write lets those loops run while entries are added.
   */
  private final Set<MessageListenerInfo> listenerInfos = new CopyOnWriteArraySet<>();
  /**
   * Each pair holds a channel name and a factory that receives this client and returns the
   * listener for that channel.
   */
  private final Set<Pair<String, Function<StreamingClient, MessageListener>>> listenerInfoSuppliers;
  /**
   * Static, so one lock is shared by all instances in the JVM; it makes the lookup, disconnect and
   * replacement of a topic's map entry one step.
   */
  private static final Lock BAYEUX_CLIENT_CREATION_LOCK = new ReentrantLock();
  private final MessageListener topicListener;
  private final SalesforceReplayExtension replayExtension;
  private final BayeuxClientFactory bayeuxClientFactory;
  private final boolean cacheEventsInMemory;
  private final String flowName;
  /**
   * Set by the first registerStartReplayIdConsumer call only.
   */
  private Consumer<Long> startReplayIdConsumer;
  private final SchedulerService schedulerService;

  public StreamingClientImpl(HttpClientAdapter httpClientAdapter,
                             BayeuxParameters bayeuxParameters,
                             SessionControl sessionControl,
                             SubscribeParams subscribeParams,
                             Set<Pair<String, Function<StreamingClient, MessageListener>>> listenerInfoSuppliers,
                             MessageListener topicListener,
                             SalesforceReplayExtension replayExtension,
                             BayeuxClientFactory bayeuxClientFactory,
                             boolean cacheEventsInMemory,
                             String flowName,
                             SchedulerService schedulerService) {
    this.bayeuxParameters = bayeuxParameters;
    this.sessionControl = sessionControl;
    this.subscribeParams = subscribeParams;
    this.listenerInfoSuppliers = listenerInfoSuppliers;
    this.httpClientAdapter = httpClientAdapter;
    this.topicListener = topicListener;
    this.replayExtension = replayExtension;
    this.bayeuxClientFactory = bayeuxClientFactory;
    this.cacheEventsInMemory = cacheEventsInMemory;
    this.flowName = flowName;
    this.schedulerService = schedulerService;
    if (cacheEventsInMemory) {
      // The in-memory message holder is keyed by topic and flow name and is created before any
      // transport is built.
      BayeuxClientEventsHolder.getInstance().createMessageHolderForStreamingClient(subscribeParams.getTopic(), flowName);
    }
  }

  @Override
  public boolean isCacheEventsInMemory() {
    return cacheEventsInMemory;
  }

  @Override
  public String getChannelName() {
    return subscribeParams.getTopic();
  }

  @Override
  public void registerStartReplayIdConsumer(Consumer<Long> startReplayIdConsumer) {
    // The first registration wins; later consumers are ignored, including non-null ones.
    if (this.startReplayIdConsumer == null) {
      this.startReplayIdConsumer = startReplayIdConsumer;
    }
  }

  /**
   * Starts the http client and then the bayeux client, registering the configured listeners and starting the handshake.
   */
  @Override
  public void start(long startReplayId) {
    logger.debug("StreamingClient starting", () -> quickMap("startReplayId", startReplayId));

    // A second start while already running skips everything below, including the replay id update.
    if (running.compareAndSet(false, true)) {

      //When events are cached in memory and the tracked replay id is behind the start replay id, the tracked one is
      //overwritten; otherwise the start replay id is set normally.
      if (cacheEventsInMemory && replayExtension.getReplayId(subscribeParams.getTopic()).map(p -> p < startReplayId).orElse(false)) {
        replayExtension.setReplayIdWithOverwrite(subscribeParams.getTopic(), startReplayId);
      } else {
        replayExtension.setStartReplayId(subscribeParams.getTopic(), startReplayId);
      }
      // Must run before bayeuxStart, because addListeners attaches only what listenerInfos holds
      // at that moment.
      listenerInfoSuppliers.forEach(p -> addListener(p.getFirst(), p.getSecond().apply(this)));
      httpStart();
      // The HTTP client is started first because bayeuxStart builds the transport from it. The
      // session id of the connection is used as the bearer token.
      bayeuxStart(sessionControl.getSessionIdFromConnection());
    }
  }

  /**
   * Subscribes the source to the specified channel and adds the message listener. If the client is not started the method will
   * fail with an exception. The outcome of the subscription is reported to the
   * {@link org.mule.extension.salesforce.internal.service.streaming.listeners.SubscribeListener}
   */
  @Override
  public void subscribe(Long resubscribeReplayId) {
    // Read before the resubscribe overwrite below, so the log and the warning show the value
    // tracked before this call.
    Optional<Long> replayIdFromReplayTracker = replayExtension.getReplayId(subscribeParams.getTopic());
    Object logReplayId = replayIdFromReplayTracker.isPresent() ? replayIdFromReplayTracker.get() : "N/A";

    logger.info("Subscribing to channel " + subscribeParams.getTopic(),
                "From replayId " + (resubscribeReplayId != null ? resubscribeReplayId : logReplayId)
                    + ". Handshaked = " + (client != null ? client.isHandshook() : "N/A")
                    + ", connected = " + (client != null ? client.isConnected() : "N/A")
                    + ", isResubscribe = " + Optional.ofNullable(resubscribeReplayId).map(p -> "yes").orElse("no")
                    + ", subscriptions = " + (client != null ? client.getChannel(subscribeParams.getTopic()).getSubscribers()
                        : "N/A"));

    // The state check comes after logging, so a rejected call is still logged with its replay id.
    if (!running.get()) {
      logger.warn("subscribe",
                  "the streaming client is not in the correct state",
                  "An exception will be thrown");
      String message = format("Connector[%s] has not been started", bayeuxParameters.getEndpoint());
      throw new ModuleException(message, SalesforceErrorType.SOURCE, new IllegalStateException(message));
    }

    // Null means a first subscribe, which keeps whatever replay id is already tracked.
    if (resubscribeReplayId != null) {
      //On a re-subscribe the tracked replay id is always overwritten with the given one
      logger.debug("Re-subscribing from replayId = " + resubscribeReplayId);
      replayExtension.setReplayIdWithOverwrite(subscribeParams.getTopic(), resubscribeReplayId);
    }

    // With no client, for example after bayeuxStart failed, nothing is subscribed and no error is
    // raised.
    if (client != null) {
      ClientSessionChannel channel = client.getChannel(subscribeParams.getTopic());
      List<MessageListener> subscribers = channel.getSubscribers();
      // Any listener already on the topic channel counts, so calling subscribe twice on one client
      // fails the second time.
      if (!subscribers.isEmpty()) {
        logger.warn("subscribe to channel",
                    "the client was already subscribed",
                    "Throwing an exception",
                    () -> quickMap("channel", subscribeParams.getTopic(), "fromReplayId", replayIdFromReplayTracker));
        String message = format("Already subscribed to %s [%s]",
                                subscribeParams.getTopic(),
                                bayeuxParameters.getEndpoint());
        throw new ModuleException(message, SalesforceErrorType.SOURCE, new IllegalStateException(message));
      }

      if (startReplayIdConsumer != null) {
        // The consumer gets the replay id tracked after any resubscribe overwrite. Nothing is
        // reported if no id is tracked.
        replayExtension.getReplayId(subscribeParams.getTopic())
            .ifPresent(replayId -> startReplayIdConsumer.accept(replayId));
      }

      // The SubscribeListener gets the session control and this client so it can act on the
      // outcome of the subscription.
      channel.subscribe(topicListener, new SubscribeListener(sessionControl, this));
    }
  }

  /**
   * Stops the bayeux client and the http client.
   */
  @Override
  public void stop() {
    // The Bayeux client is stopped before the HTTP client that its transport was built from.
    if (running.compareAndSet(true, false)) {
      bayeuxStop();
      httpStop();
    }
  }

  /**
   * Starts the http client.
   */
  private void httpStart() {
    try {
      httpClientAdapter.start();
    } catch (Exception e) {
      // Any start failure is wrapped as a SOURCE ModuleException naming the endpoint, and start
      // stops there without building a Bayeux client.
      throw new ModuleException("Unable to start httpClient: " + bayeuxParameters.getEndpoint(), SalesforceErrorType.SOURCE, e);
    }
  }

  /**
   * Stops the http client.
   */
  private void httpStop() {
    if (httpClientAdapter != null) {
      try {
        logger.debug("Stopping the http client", () -> quickMap("httpClient", httpClientAdapter));
        httpClientAdapter.stop();
      } catch (Exception e) {
        // A stop failure is only logged at debug, so stop always completes without throwing.
        logger.debug("Unable to stop the http client. Source will restart and a new http client will be created");
      }
    }
  }

  /**
   * Starts the bayeux client.
   */
  private void bayeuxStart(final String bearerToken) {
    logger.debug("Starting the BayeuxClient", () -> quickMap("Salesforce instance",
                                                             bayeuxParameters.getEndpoint().toString()));

    // A new HashMap, so changes made to the options do not reach the parameters' own map.
    Map<String, Object> options = new HashMap<>(bayeuxParameters.getLongPollingOptions());
    // The transport is built outside the lock and carries the caching flag, channel and flow name
    // for the in-memory holder.
    CustomJettyHttpClientTransport httpTransport =
        httpClientAdapter.getCustomHttpTransport(options,
                                                 bayeuxParameters.getUsername(),
                                                 bearerToken,
                                                 cacheEventsInMemory,
                                                 getChannelName(),
                                                 flowName,
                                                 schedulerService);

    try {
      BAYEUX_CLIENT_CREATION_LOCK.lock();

      // A client already registered for this topic, from another instance or an earlier start, is
      // detached and disconnected before the new one is created.
      if (subscribeParams != null && sessionControl.clientAlreadyExistsInBayeuxClientsMap(subscribeParams.getTopic())) {
        BayeuxClient oldClient = sessionControl.getBayeuxClientFromBayeuxClientsMap(subscribeParams.getTopic());
        logger.debug("Disconnecting previous bayeux client and removing listeners", () -> quickMap("oldClient", oldClient));
        // Only the listeners in this instance's listenerInfos are removed from the old client.
        removeListeners(oldClient);
        oldClient.disconnect(DISCONNECTING_TIMEOUT);
      } else {
        logger.debug("Could not find an old BayeuxClient to stop before starting the new one");
      }

      // Creation and registration stay inside the lock, so no other instance can act between the
      // old client's disconnect and the new client's registration.
      client = bayeuxClientFactory.create(bayeuxParameters.getEndpoint().toString(), httpTransport);

      logger.debug("Creating a new bayeux client",
                   () -> quickMap("newClient", client, "sessionControl", sessionControl));
      // Without subscribe parameters the client is not put in the map, so a later start cannot
      // find it to disconnect.
      if (subscribeParams != null) {
        logger.debug("BayeuxClient added to client map",
                     () -> quickMap(CLIENT_MESSAGE, client, "topic", subscribeParams.getTopic()));
        sessionControl.addNewClientToBayeuxClientsMap(subscribeParams.getTopic(), client);
      } else {
        logger.debug("The new BayeuxClient has not been added to client map",
                     () -> quickMap(CLIENT_MESSAGE, client));
      }
    } finally {
      BAYEUX_CLIENT_CREATION_LOCK.unlock();
    }

    // Added before the handshake so the replay extension sees every message from the handshake on.
    client.addExtension(replayExtension);

    // Listeners are attached before the handshake so messages on their channels right after it are
    // not missed.
    addListeners(client);

    // CometD's handshake is asynchronous; the topic subscription happens later, through subscribe.
    client.handshake();
  }

  /**
   * Stops the bayeux client, removing its topic listener, replay extension and registered listeners.
   */
  private void bayeuxStop() {
    if (client != null) {
      logger.debug("Stopping BayeuxClient. Removing client listeners", () -> quickMap(CLIENT_MESSAGE, client));

      // Failures while removing the topic listener or the extension are ignored so the listener
      // removal and disconnect below still run.
      try {
        ClientSessionChannel channel = client.getChannel(subscribeParams.getTopic());
        channel.removeListener(topicListener);
        logger.debug("Message listener removed successfully",
                     () -> quickMap("listener", topicListener, "channel", subscribeParams.getTopic()));
        client.removeExtension(replayExtension);
        logger.debug("Message extension removed successfully", () -> quickMap("bayeuxClient", client, "extension",
                                                                              replayExtension));
      } catch (Exception e) {
        logger.debug("No message listener to remove from channel: " + subscribeParams.getTopic());
      }

      removeListeners(client);

      // Disconnect is skipped for a client already disconnected.
      if (!client.isDisconnected()) {
        logger.debug("Disconnecting BayeuxClient", () -> quickMap(CLIENT_MESSAGE, client));
        client.disconnect(DISCONNECTING_TIMEOUT);
      }

      // After this, subscribe does nothing and getClient returns null until the next start.
      client = null;
    }
  }

  private void removeListeners(BayeuxClient client) {
    for (MessageListenerInfo info : listenerInfos) {
      // getChannel is called for each entry, so a removal is attempted on every recorded channel
      // even if it holds no such listener.
      client.getChannel(info.getChannelName()).removeListener(info.getMessageListener());
    }
  }

  private void addListeners(BayeuxClient client) {
    for (MessageListenerInfo info : listenerInfos) {
      // The listeners are attached to whichever client is passed in, which in bayeuxStart is the
      // new one.
      client.getChannel(info.getChannelName()).addListener(info.getMessageListener());
    }
  }

  private void addListener(String channel, MessageListener messageListener) {
    // Only records the listener; it reaches a client when addListeners runs.
    listenerInfos.add(new MessageListenerInfo(channel, messageListener));
  }

  @Override
  public SessionControl getSessionControl() {
    return sessionControl;
  }

  @Override
  public BayeuxClient getClient() {
    // Null before start, after stop, or if bayeuxStart failed before creating a client.
    return client;
  }

}
