/*
 * Base class for Salesforce streaming sources. onStart stores the callback, asks the subclass for
 * its subscription parameters, opens a connection, optionally checks the org's daily event limits,
 * and then creates and starts a StreamingClient at the replay id from getStartReplayId. The same
 * instance is handed to the client both as SessionControl and as message listener, so onMessage
 * turns each incoming message into a Result for the runtime, while triggerSourceRestart stops the
 * client and reports a ConnectionException. The order in onStart matters: checkLimits reads
 * subscribeParams and the connection, so both must be set first. bayeuxClientsMap keeps one Bayeux
 * client per channel name for the streaming client to reuse.
 */
package org.mule.extension.salesforce.internal.source;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.client.BayeuxClient;
import org.cometd.common.HashMapMessage;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.stream.ReplayOption;
import org.mule.extension.salesforce.internal.connection.ForceWSCConnection;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.streaming.SessionControl;
import org.mule.extension.salesforce.internal.service.streaming.StreamingClient;
import org.mule.extension.salesforce.internal.service.transport.transformer.JsonInputStreamToMap;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.core.api.el.ExpressionManager;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.connectivity.oauth.AccessTokenExpiredException;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.Source;
import org.mule.runtime.extension.api.runtime.source.SourceCallback;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;

/**
 * Base class for Streaming Source that receive messages from a Salesforce channel.
 */
public abstract class AbstractStreamingSource extends Source<Object, Serializable>
    implements SessionControl, ClientSessionChannel.MessageListener {

  private static final ConnectorLogger logger = ConnectorLoggerImpl.newInstance(AbstractStreamingSource.class);

  /**
   * Keys used in the lazily built log maps; REMAINING is the field read inside each daily-limit
   * entry returned by the limits endpoint.
   */
  protected static final String MESSAGE = "message";
  protected static final String CONNECTION_MESSAGE = "connection";
  private static final String REMAINING = "Remaining";

  /**
   * When left false, checkLimits returns at once and no limits request is sent during startup.
   */
  @Parameter
  @Placement(tab = "Advanced", order = 3)
  @Optional
  @Summary("Throw exception when Organization Daily Limit Exceeded occurs")
  @DisplayName("Throw Exception When Organization Daily Limit Exceeded")
  protected boolean throwExceptionWhenOrganizationDailyLimitExceeded;

  @Inject
  protected ExpressionManager expressionManager;

  /**
   * Must be non-null by the time createStreamingClient runs, because its location string is passed
   * to the streaming client.
   */
  protected ComponentLocation componentLocation;

  /**
   * Concurrent map keyed by channel name; adding a client under an existing name replaces the
   * earlier one, and null keys or values are rejected.
   */
  private final Map<String, BayeuxClient> bayeuxClientsMap = new ConcurrentHashMap<>();

  @Connection
  protected ConnectionProvider<SalesforceConnection> connectionProvider;
  protected ForceWSCConnection connection;
  protected SubscribeParams subscribeParams;
  protected SourceCallback<Object, Serializable> sourceCallback;
  protected StreamingClient streamingClient;

  @Override
  public void onStart(SourceCallback<Object, Serializable> sourceCallback) throws MuleException {
    logger.debug("Source started");
    this.sourceCallback = sourceCallback;
    this.subscribeParams = getSubscribeParams();

    // The cast means the provider must hand back a ForceWSCConnection; any other
    // SalesforceConnection type fails here with a ClassCastException.
    this.connection = (ForceWSCConnection) connectionProvider.connect();
    logger
        .debug("Connection has been obtained. Logging hash and sessionId",
               () -> ConnectorLoggerImpl.quickMap(CONNECTION_MESSAGE, connection,
                                                  "sessionId",
                                                  SalesforceUtils.maskSessionId(connection
                                                      .getSessionId())));

    // Runs before the client is created, so an exhausted limit aborts startup with a
    // ModuleException before any subscription is made.
    checkLimits();

    long replayId = getStartReplayId();
    logger.info("Starting StreamingClient",
                "Start replayId from source config = " + replayId);

    streamingClient = createStreamingClient();
    streamingClient.start(replayId);
  }

  protected StreamingClient createStreamingClient() {
    // This source is passed twice, once as the SessionControl and once as the MessageListener, so
    // callbacks for session id, restarts and messages all land on this instance.
    return connection.createStreamingClient(this, subscribeParams, this, false, componentLocation.getLocation());
  }

  @Override
  public void onStop() {
    logger.debug("Source stopped", () -> ConnectorLoggerImpl.quickMap("source", this));

    // streamingClient is still null if onStart failed before creating it, for example when
    // checkLimits threw.
    java.util.Optional.ofNullable(streamingClient).ifPresent(StreamingClient::stop);

    logger.debug("Disconnecting connection", () -> ConnectorLoggerImpl.quickMap(CONNECTION_MESSAGE, connection));
    // connection stays null if connect was never reached, so disconnect is skipped.
    if (connection != null) {
      connectionProvider.disconnect(connection);
    }
  }

  @Override
  public void onMessage(ClientSessionChannel channel, Message message) {
    logger.debug(String.format("Message received: %s.", message));

    Result.Builder<Object, Serializable> resultBuilder = Result.builder();

    // Messages of any other Message type are forwarded as their raw data with no attributes and no
    // replayId check, and a failure in handle here is not caught.
    if (!(message instanceof HashMapMessage)) {
      Result<Object, Serializable> result = resultBuilder.output(message.getData()).build();
      logger.debug("Processing a message that's not HashMapMessage", () -> ConnectorLoggerImpl.quickMap(MESSAGE, message));
      sourceCallback.handle(result);
      return;
    }

    Map<String, Object> data = message.getDataAsMap();

    // A message that lacks data, an event map or a replayId inside the event is logged and dropped
    // instead of being sent to the flow.
    if (data == null || data.size() == 0 || !data.containsKey("event") || !((Map) data.get("event")).containsKey("replayId")) {
      logger.warn("send the message for processing",
                  "one or more key fields of the message (data, event or replayId) is missing", "skipping this message",
                  () -> ConnectorLoggerImpl.quickMap(MESSAGE, message));
      return;
    }

    Map<String, Object> event = (Map<String, Object>) data.get("event");
    // Parsing the toString form accepts both a numeric value and a numeric string; in this method
    // the parsed id is only used for logging.
    Long replayId = Long.parseLong(event.get("replayId").toString());

    // The channel is added first and then every event entry is copied, so an event key named
    // "channel" overwrites it.
    Map<String, Object> inboundProperties = new HashMap<>();
    inboundProperties.put("channel", message.getChannel());
    for (Map.Entry<String, Object> entry : event.entrySet()) {
      inboundProperties.put(entry.getKey(), entry.getValue());
    }

    // The payload is the "sobject" entry when present, otherwise the whole message.
    resultBuilder
        .output(data.getOrDefault("sobject", message))
        .attributes((Serializable) inboundProperties);

    try {
      logger.debug("Message sent for processing",
                   () -> ConnectorLoggerImpl.quickMap(MESSAGE, message, "replayId", replayId));
      sourceCallback.handle(resultBuilder.build());
    } catch (Exception e) {
      logger.error("Failed to process received message", e);
      // A failure from the flow is reported as a connection exception, so the runtime handles it
      // like a lost connection.
      sourceCallback.onConnectionException(new ConnectionException(e.getMessage(), e.getCause()));
    }
  }

  @Override
  public String getSessionIdFromConnection() {
    return connection.getSessionId();
  }

  @Override
  public void triggerSourceRestart(boolean isNewConnectionNeeded, String errorMessage) {
    logger.info("The streaming client needs to restart the source", "Notifying the runtime",
                () -> ConnectorLoggerImpl.quickMap("isNewConnectionNeeded", isNewConnectionNeeded, "errorMessage",
                                                   errorMessage));

    // Stop the streaming client before notifying the runtime
    if (streamingClient != null) {
      // A failure while stopping is logged and swallowed so the runtime is still notified below.
      try {
        streamingClient.stop();
        logger.debug("StreamingClient stopped successfully");
      } catch (Exception e) {
        logger.error("Failed to stop StreamingClient during restart", e);
      }
    }

    // When a new connection is needed, the exception wraps an AccessTokenExpiredException for the
    // connection's resource owner and carries the connection itself; otherwise it carries only the
    // error message.
    final ConnectionException ce = isNewConnectionNeeded
        ? new ConnectionException(new AccessTokenExpiredException(connection.getResourceOwnerId()), connection)
        : new ConnectionException(errorMessage);

    sourceCallback.onConnectionException(ce);
  }

  @Override
  public void addNewClientToBayeuxClientsMap(String channelName, BayeuxClient bayeuxClient) {
    bayeuxClientsMap.put(channelName, bayeuxClient);
  }

  @Override
  public boolean clientAlreadyExistsInBayeuxClientsMap(String channelName) {
    return bayeuxClientsMap.containsKey(channelName);
  }

  @Override
  public BayeuxClient getBayeuxClientFromBayeuxClientsMap(String channelName) {
    return bayeuxClientsMap.get(channelName);
  }

  /**
   * Supplies the topic and replay settings; read once at the start of onStart and used by
   * checkLimits and createStreamingClient.
   */
  protected abstract SubscribeParams getSubscribeParams();

  /**
   * Headers for the limits request, authenticated with the current connection's session id as a
   * bearer token.
   */
  protected Map<String, String> getDefaultHttpHeaders() {
    HashMap<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/json; charset=UTF-8");
    headers.put("Accept", "application/json");
    headers.put("Authorization", "Bearer " + connection.getSessionId());
    return headers;
  }

  public long getStartReplayId() {
    // Default start point is the ONLY_NEW replay value; subclasses may override to resume from a
    // stored or configured id.
    return Long.parseLong(ReplayOption.ONLY_NEW.getValue());
  }

  protected void checkLimits() {
    if (!throwExceptionWhenOrganizationDailyLimitExceeded) {
      return;
    }
    logger.info("This source has the 'Throw Exception When Organization Daily Limit Exceeded' option enabled",
                "Checking limits");

    String endpoint = connection.getBaseUrl() + "/services/data/v" + connection.getApiVersion() + "/limits";
    // A 5-second read timeout bounds how long startup can wait on the limits call.
    HttpResponse limitsResponse =
        connection.send(endpoint, HttpConstants.Method.GET, null, getDefaultHttpHeaders(), null,
                        new ReadTimeoutParams(5, TimeUnit.SECONDS));

    Map<String, Object> responseAsMap =
        new JsonInputStreamToMap().transform(limitsResponse.getEntity().getContent());

    // The topic prefix, compared case-insensitively, picks the limit: "/topic/" uses
    // DailyDurableStreamingApiEvents, "/event/" or "/data/" use DailyDeliveredPlatformEvents, and
    // "/u/" uses DailyDurableGenericStreamingApiEvents. It throws only when that entry exists and
    // its Remaining is 0 or less; e.g. "/event/Order__e" with Remaining 0 fails, while a missing
    // entry or any other prefix passes.
    if ((subscribeParams.getTopic().toLowerCase().startsWith("/topic/") && responseAsMap
        .get("DailyDurableStreamingApiEvents") != null
        && (double) ((Map) responseAsMap.get("DailyDurableStreamingApiEvents")).get(REMAINING) <= 0)
        || (subscribeParams.getTopic().toLowerCase().startsWith("/event/") || subscribeParams.getTopic().toLowerCase()
            .startsWith("/data/"))
            && responseAsMap.get("DailyDeliveredPlatformEvents") != null
            && (double) ((Map) responseAsMap.get("DailyDeliveredPlatformEvents")).get(REMAINING) <= 0
        || (subscribeParams.getTopic().toLowerCase().startsWith("/u/") && responseAsMap
            .get("DailyDurableGenericStreamingApiEvents") != null
            && (double) ((Map) responseAsMap.get("DailyDurableGenericStreamingApiEvents")).get(REMAINING) <= 0)) {
      throw new ModuleException("Organization total events daily limit exceeded", SalesforceErrorType.LIMIT_EXCEEDED);
    }
    logger.info("Limits look good", "Continuing source startup");
  }
}
