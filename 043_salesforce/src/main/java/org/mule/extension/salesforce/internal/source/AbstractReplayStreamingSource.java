package org.mule.extension.salesforce.internal.source;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.TreeSet;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.common.HashMapMessage;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.stream.ReplayOption;
import org.mule.extension.salesforce.internal.connection.ForceWSCConnection;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;
import org.mule.extension.salesforce.internal.service.streaming.SessionControl;
import org.mule.extension.salesforce.internal.service.streaming.StreamingClient;
import org.mule.extension.salesforce.internal.service.streaming.persistence.FailedEvent;
import org.mule.extension.salesforce.internal.service.streaming.persistence.StreamingObjectStore;
import org.mule.extension.salesforce.internal.service.streaming.transport.BayeuxClientEventsHolder;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.extension.api.annotation.execution.OnError;
import org.mule.runtime.extension.api.annotation.execution.OnSuccess;
import org.mule.runtime.extension.api.annotation.execution.OnTerminate;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.connectivity.oauth.AccessTokenExpiredException;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.SourceCallback;
import org.mule.runtime.extension.api.runtime.source.SourceCallbackContext;
import org.mule.runtime.extension.api.runtime.source.SourceResult;

/**
 * Abstract base class for sources supporting replay of missed messages.
 */
public abstract class AbstractReplayStreamingSource extends AbstractStreamingSource
    implements SessionControl, ClientSessionChannel.MessageListener {

  private static final ConnectorLogger logger = ConnectorLoggerImpl.newInstance(AbstractReplayStreamingSource.class);

  private static final String STARTING_WITH_REPLAY_ID_MESSAGE = "Starting with replayId: %s.";

  private static final String REPLAY_ID = "replayId";
  private static final String PREVIOUS_REPLAY_ID = "previousReplayId";
  private static final String CHANNEL = "channel";
  private static final String FAILED_EVENT = "failedEvent";
  private static final String LOGGER_CONNECTION = "connection";
  private static final String SOURCE = "source";

  private StreamingObjectStore objectStore;

  private Long replayIdFromCache;
  private Long previousReplayId;

  @Parameter
  @Placement(tab = "Advanced", order = 1)
  @Optional
  @Summary("When processing flow is slow cache events in memory to reduce quota consumption")
  private boolean cacheEventsInMemory;

  @Override
  public void onStart(SourceCallback<Object, Serializable> sourceCallback) throws MuleException {
    try {
      logger.debug("Starting the source with replay", () -> quickMap(SOURCE, this));

      this.sourceCallback = sourceCallback;
      this.subscribeParams = getSubscribeParams();

      connection = (ForceWSCConnection) this.connectionProvider.connect();
      logger.debug("Connection has been obtained. Logging hash and sessionId",
                   () -> quickMap(LOGGER_CONNECTION, connection,
                                  "sessionId", SalesforceUtils.maskSessionId(connection.getSessionId())));

      if (subscribeParams.isObjectStoreInteractionRequired()) {
        objectStore = connection.createStreamingObjectStore(this);
      }

      // Process any events cached in memory before subscribing
      processExistingMessages();

      super.checkLimits();
      streamingClient = createStreamingClient();
      if (subscribeParams.isObjectStoreInteractionRequired()) {
        streamingClient.registerStartReplayIdConsumer(startReplayIdFromStreamingClient -> {
          // A replayId chosen by the streaming client replaces the previous replayId only when it
          // differs from the current one.
          if (!Objects.equals(previousReplayId, startReplayIdFromStreamingClient)) {
            previousReplayId = getPrevReplayOptionFromStartReplayId(startReplayIdFromStreamingClient);
            logger.info("The previous replayId value has been changed by streaming client",
                        "PreviousReplayId is now: " + previousReplayId);
          }
        });
      }
      long replayId = getStartReplayId();
      // The previous replayId is seeded from the start replayId. The first event received then
      // records where the subscription began, and a failure of that event restarts from that
      // point.
      previousReplayId = getPrevReplayOptionFromStartReplayId(replayId);
      logger.info("Starting StreamingClient", "Start replayId from source config = " + replayId);
      streamingClient.start(replayId);

      logger.debug("The source onStart() method has finished",
                   () -> quickMap(LOGGER_CONNECTION, connection,
                                  SOURCE, this));
    } catch (AccessTokenExpiredException accessTokenExpiredException) {
      // The expired token is reported as a connection exception that carries the resource owner
      // id, and then the connection is validated.
      ConnectionException connectionException =
          new ConnectionException(new AccessTokenExpiredException(((ForceWSCConnection) connection).getResourceOwnerId()),
                                  connection);
      this.sourceCallback.onConnectionException(connectionException);
      connection.validate();
    }
  }

  @Override
  public void onStop() {
    logger.debug("Stopping the source with replay", () -> quickMap(SOURCE, this));

    // This stops the loop that processes cached events, in case it is still running.
    if (cacheEventsInMemory) {
      BayeuxClientEventsHolder.getInstance()
          .setInterruptLoopFlag(subscribeParams.getTopic(), componentLocation.getLocation(), true);
    }

    // subscribeParams is null-checked here. A failure while unlinking is only logged, so
    // super.onStop() still runs.
    if (subscribeParams != null && subscribeParams.isObjectStoreInteractionRequired()) {
      try {
        java.util.Optional.ofNullable(connection).ifPresent(conn -> conn.unlinkStreamingObjectStore(this));
      } catch (Exception e) {
        logger.error("unlinking the StreamingObjectStore", e, () -> quickMap(LOGGER_CONNECTION, connection));
      }
    }
    super.onStop();
  }

  /**
   * Successful processing of the message
   * <p>
   * This method is called after successful processing of a flow. It takes the ID of the processed / current event and saves it
   * in case the listener restarts
   *
   * @param sourceCallbackContext the context holding the channel and replayId of the processed event
   */
  @OnSuccess
  public synchronized void onSuccess(SourceCallbackContext sourceCallbackContext) {
    logger.debug("Finished the flow successfully");

    // Without the channel and replayId variables, nothing is written, and the event does not
    // affect a later restart.
    if (!isPostProcessingEventStorageNeeded(sourceCallbackContext, "(onSuccess)")) {
      return;
    }

    try {
      Long replayId = sourceCallbackContext.<Long>getVariable(REPLAY_ID)
          .orElseThrow(() -> new SalesforceException("ReplyId not found on message"));
      String topicName = sourceCallbackContext.<String>getVariable(CHANNEL)
          .orElseThrow(() -> new SalesforceException("Topic Name not found on message"));

      logger.debug("Processing succeeded", () -> quickMap(REPLAY_ID, replayId, CHANNEL, topicName));

      // Remove the event from the failed events list, if it was there
      boolean isDeletedFromFailedList = objectStore.deleteFailedEvent(topicName, replayId);
      if (isDeletedFromFailedList) {
        logger
            .debug("Failed replay Id deleted from list", () -> quickMap(REPLAY_ID, replayId, CHANNEL, topicName));
      }

      // check if the current processed eventID is bigger than the last known highest event processed event Id
      java.util.Optional<Long> highestProcessedEventId = objectStore.getHighestProcessedEventId(topicName);
      // The highest processed id only increases. A lower event that succeeds late leaves it
      // unchanged.
      if (!highestProcessedEventId.isPresent() || highestProcessedEventId.get() < replayId) {
        logger.debug("Adding current processedEventId to the list", () -> quickMap(REPLAY_ID, replayId));
        // store the current replayeventId as it's higher than what we had so far
        objectStore.addHighestProcessedEventId(topicName, replayId);
      }
    } catch (NoSuchElementException ex) {
      logger.error("retrieving context variables in OnSuccess method", ex);
    } catch (Exception ex) {
      // We use generic exception here, because everything related to the ObjectStore, might throw any imaginable exception.
      // In case we are failing to update the ObjectStore, we at least log the issue, however we don't want to drop the message.

      logger.error("updating the lowestFailedEventId in the storage layer", ex);
    }
  }

  /**
   * Failed processing of the message
   * <p>
   * This method is called after an error appeared during the processing of event. It takes the ID(s) of the processed event and
   * stores them in a table in ObjectStore. Later the stored IDs will be used if subscription resubscribes
   *
   * @param sourceCallbackContext the context holding the channel, replayId and previous replayId of the failed event
   */
  @OnError
  public synchronized void onError(SourceCallbackContext sourceCallbackContext) {
    logger.debug("Finished the flow with error");

    if (!isPostProcessingEventStorageNeeded(sourceCallbackContext, "(onError)")) {
      return;
    }

    try {
      Long replayId = sourceCallbackContext.<Long>getVariable(REPLAY_ID)
          .orElseThrow(() -> new SalesforceException("ReplayId not found on message"));
      Long previousReplayIdFromContext = sourceCallbackContext.<Long>getVariable(PREVIOUS_REPLAY_ID).orElse(null);
      String topicName = sourceCallbackContext.<String>getVariable(CHANNEL)
          .orElseThrow(() -> new SalesforceException("Topic Name not found on message"));

      logger
          .debug("Processing with errors",
                 () -> quickMap(REPLAY_ID, replayId,
                                PREVIOUS_REPLAY_ID, previousReplayIdFromContext,
                                CHANNEL, topicName));

      // check if the current failed eventID is already in the failedEventIds table
      java.util.Optional<FailedEvent> existingFailedEvent = objectStore.getFailedEvents(topicName)
          .flatMap(p -> p.stream().filter(q -> q.getReplayId() == replayId).findFirst());

      // an entry stored without a previous replayId is replaced by one that has it
      if (existingFailedEvent.isPresent() && existingFailedEvent.get().getPrevReplayId() == null
          && previousReplayIdFromContext != null) {
        // Failed events match by replayId alone, so the old entry is deleted first. That lets the
        // entry carrying a previous replayId take its place instead of being treated as already
        // present.
        objectStore.deleteFailedEvent(topicName, replayId);
      }

      // store the current failed event
      objectStore.addFailedEvent(topicName, replayId, previousReplayIdFromContext);
      logger.debug("Failed replay Id saved", () -> quickMap("failedEventId", replayId));
    } catch (NoSuchElementException ex) {
      logger.error("retrieving context variables in OnError method.", ex);
    } catch (Exception ex) {
      // We use generic exception here, because everything related to the ObjectStore, might throw any imaginable exception.
      // In case we are failing to update the ObjectStore entry, we at least log the issue, however we don't want to drop the
      // message.
      logger.error("updating the lowestFailedEventId in the storage layer", ex);
    }
  }

  /**
   * Called after the processing of the message is finished. Nothing needs to be done here.
   *
   * @param sourceResult the result of the execution
   */
  @OnTerminate
  public void onTerminate(SourceResult sourceResult) {
    logger.trace(ConnectorLogger.TraceKeywords.ENTERING, "onTerminate method - nothing to execute");
  }

  /**
   * Main message receiver method
   * <p>
   * This method is called by the CometD streaming client on each message
   */
  @Override
  public void onMessage(ClientSessionChannel channel, Message message) {
    logger.debug("Message received", () -> quickMap("message", message));
    Long replayId;
    Result.Builder<Object, Serializable> replayEventBuilder = Result.builder();
    // Messages that are not HashMapMessage are passed through with no context variables. onSuccess
    // and onError therefore store nothing for them, and previousReplayId is not advanced.
    if (!(message instanceof HashMapMessage)) {
      Result<Object, Serializable> result = replayEventBuilder.output(message.getData()).build();
      logger.debug("Processing a message that's not HashMapMessage", () -> quickMap("message", message));
      this.sourceCallback.handle(result);
      return;
    }

    Map<String, Object> salesforceEventData = message.getDataAsMap();
    // An event without data, an event map or a replayId is dropped here. previousReplayId stays
    // unchanged.
    if (salesforceEventData == null || salesforceEventData.size() == 0
        || !salesforceEventData.containsKey("event")
        || !((Map<String, Object>) salesforceEventData.get("event")).containsKey(REPLAY_ID)) {
      logger.warn("send the message for processing",
                  "one or more key fields of the message (data, event or replayId) is missing",
                  "skipping this message", () -> quickMap("message", message));
      return;
    }

    Map<String, Object> e = (Map<String, Object>) salesforceEventData.get("event");
    // get the replayId of the current event
    replayId = Long.parseLong(e.get(REPLAY_ID).toString());

    // remember the replayId of the previous event for the current one and move on to the current replayId
    Long prevForCurrentReplayId = previousReplayId;
    previousReplayId = replayId;
    Map<String, Object> inboundProperties = new HashMap<>();
    // put the topic as inbound properties
    inboundProperties.put(CHANNEL, message.getChannel());
    // put the eventid and also the replayId info into the message properties
    for (Map.Entry<String, Object> entry : e.entrySet()) {
      inboundProperties.put(entry.getKey(), entry.getValue());
    }
    // The output is the "sobject" entry when present, otherwise the whole message. The event
    // fields are put after the channel, so an event field named "channel" replaces it.
    replayEventBuilder.output(salesforceEventData.getOrDefault("sobject", message)).attributes((Serializable) inboundProperties);

    boolean isProcessingNeeded = true;
    // If the check fails, processing defaults to true, so a store error leads to a possible
    // duplicate rather than a lost event.
    try {
      isProcessingNeeded = isMessageProcessingNeeded(message.getChannel(), replayId, prevForCurrentReplayId);
    } catch (Exception ex) {
      // We use generic exception here, because everything related to the ObjectStore, might throw any imaginable exception.
      logger.warn("find out if message processing is needed",
                  "an exception has occurred", "Will send the message to the flow to avoid data loss", ex,
                  () -> quickMap(REPLAY_ID, replayId, CHANNEL, message.getChannel(), "message", message));
    }

    if (!isProcessingNeeded) {
      logger.debug("Message already processed", () -> quickMap("message", message,
                                                               REPLAY_ID, replayId,
                                                               PREVIOUS_REPLAY_ID, prevForCurrentReplayId));
      return;
    } else {
      logger.debug("Message sent for processing", () -> quickMap("message", message,
                                                                 REPLAY_ID, replayId,
                                                                 PREVIOUS_REPLAY_ID, prevForCurrentReplayId));
    }

    try {
      // The object store exists only when interaction is required. Every store access is therefore
      // behind this check or behind isPostProcessingEventStorageNeeded.
      if (subscribeParams.isObjectStoreInteractionRequired()) {
        SourceCallbackContext context = sourceCallback.createContext();
        context.addVariable(CHANNEL, message.getChannel());
        context.addVariable(REPLAY_ID, replayId);
        // PREVIOUS_REPLAY_ID is set only when known. onError reads it with a null default.
        if (prevForCurrentReplayId != null) {
          context.addVariable(PREVIOUS_REPLAY_ID, prevForCurrentReplayId);
        }
        this.sourceCallback.handle(replayEventBuilder.build(), context);
      } else {
        this.sourceCallback.handle(replayEventBuilder.build());
      }
    } catch (Exception ex) {
      logger.error("processing the received message", ex, () -> quickMap("message", message,
                                                                         REPLAY_ID, replayId,
                                                                         PREVIOUS_REPLAY_ID, prevForCurrentReplayId));
      // Any exception raised while handing the event to the flow is reported as a connection
      // exception.
      sourceCallback.onConnectionException(new ConnectionException(ex.getMessage(), ex.getCause()));
    }
  }

  @Override
  protected StreamingClient createStreamingClient() {
    return connection.createStreamingClient(this, subscribeParams, this, cacheEventsInMemory, componentLocation.getLocation());
  }

  @Override
  public synchronized long getStartReplayId() {

    // An id from the memory cache takes precedence over automatic replay and over the user's
    // replay option.
    if (cacheEventsInMemory && replayIdFromCache != null) {
      return replayIdFromCache;
    }

    if (!subscribeParams.isAutomaticReplay()) {
      return getReplayIdFromReplayOption();
    }

    logger.info("Automatic-Replay is enabled", "Searching for replayId in ObjectStore");
    java.util.Optional<Long> replayIdFromObjectStore = getReplayIdFromObjectStore();
    if (replayIdFromObjectStore.isPresent()) {
      return replayIdFromObjectStore.get();
    }

    logger.info("No saved replayId found in ObjectStore", "Getting the replayId based on user selection");
    return getReplayIdFromReplayOption();
  }

  /**
   * Returns a {@link Long} representation of the {@code replayId}.
   * <p>
   * it verifies that the {@code replayId} represents a valid Salesforce replayId
   *
   * @param value a {@link String} representing the replayId
   * @return the {@code replayId}
   * @throws ModuleException if the value is invalid
   */
  public static Long getReplayIdFromString(String value) {
    long replayId;
    try {
      replayId = Long.parseLong(value);
    } catch (NumberFormatException e) {
      throw new ModuleException("ReplayId must be a number.", SalesforceErrorType.SOURCE, e);
    }
    // Values of -1 and -2 are accepted, and anything below -2 is rejected. For example, "-2"
    // returns -2, "-3" fails as invalid and "abc" fails as not a number.
    if (replayId < -2) {
      throw new ModuleException("ReplayId is invalid.", SalesforceErrorType.SOURCE,
                                new SalesforceException("ReplayId is invalid."));
    }
    return replayId;
  }

  /**
   * Processes the events cached in memory for the subscribed topic before subscribing. Events of other channels are skipped.
   * The loop stops when the cache is empty or when the interrupt flag of the topic is set.
   */

  private void processExistingMessages() {

    if (!cacheEventsInMemory) {
      return;
    }

    String topic = subscribeParams.getTopic();
    String flowName = componentLocation.getLocation();

    // The flag is cleared first, so an interrupt left by an earlier onStop does not end this loop
    // at once.
    BayeuxClientEventsHolder.getInstance().setInterruptLoopFlag(topic, flowName, false);

    if (!BayeuxClientEventsHolder.getInstance().hasMessages(topic, flowName)) {
      // there are no cached messages
      return;
    }

    // Log the start of processing the in-memory events
    logger.debug(String.format("Before subscribing process events cached in-memory for channel %s - %s events", topic,
                               BayeuxClientEventsHolder.getInstance().size(topic, flowName)));

    // onStop sets the interrupt flag for this topic and location, which ends the loop between
    // events.
    while (BayeuxClientEventsHolder.getInstance().hasMessages(topic, flowName)
        && !BayeuxClientEventsHolder.getInstance().isLoopInterrupted(topic, flowName).get()) {

      Message.Mutable message = BayeuxClientEventsHolder.getInstance().popMessage(topic, flowName);

      // An event for another channel has already been popped, so skipping it drops it from the
      // cache.
      if (!topic.equals(message.getChannel())) {
        logger.debug("An event from the memory cache has been skipped because it is not for the desired channel",
                     () -> quickMap("sourceChannel", topic, "event", message.toString()));
        continue;
      }

      Map<String, Object> salesforceEventData = message.getDataAsMap();
      if (salesforceEventData == null || salesforceEventData.size() == 0
          || !salesforceEventData.containsKey("event")
          || !((Map<String, Object>) salesforceEventData.get("event")).containsKey(REPLAY_ID)) {
        continue;
      }

      // The id is stored before the event is handed on, so after the loop it holds the replayId of
      // the last valid cached event for this topic. A restart resumes from that id.
      this.replayIdFromCache =
          Long.parseLong(((Map<String, Object>) salesforceEventData.get("event")).get(REPLAY_ID).toString());

      logger.debug("An event has been found in the memory cache. Sending to the source for processing",
                   () -> quickMap("event", message.toString(),
                                  "remainingEventsInMemory", BayeuxClientEventsHolder.getInstance().size(topic, flowName)));

      // onMessage reads the channel from the message itself, so a null channel argument is
      // accepted.
      onMessage(null, message);
    }
  }

  /**
   * Checks if the fields in the source callback context were set and notifies the caller if they were not. The most likely cause
   * is that they have been removed or are not accessible.
   *
   * @param sourceCallbackContext the source callback context
   * @param handlerName the handler name used in the log message
   * @return true if the fields were set, false otherwise
   */
  private boolean isPostProcessingEventStorageNeeded(SourceCallbackContext sourceCallbackContext, String handlerName) {
    // With no object store interaction, no post-processing storage is done.
    if (!subscribeParams.isObjectStoreInteractionRequired()) {
      return false;
    }

    boolean requiredVariablesFound = sourceCallbackContext.hasVariable(CHANNEL) && sourceCallbackContext.hasVariable(REPLAY_ID);
    if (requiredVariablesFound) {
      return true;
    }

    logger.warn(String.format("find context variables %s", handlerName),
                "context variables might not have been set or have been lost", "the replayId will not be registered in ObjectStore");
    return false;
  }

  /**
   * Returns the replayId from the ObjectStore
   *
   * @return the replayId if found in the ObjectStore or Optional#empty() if not found in the ObjectStore
   */
  private java.util.Optional<Long> getReplayIdFromObjectStore() {
    Long replayId;
    String topicName = subscribeParams.getTopic();
    java.util.Optional<FailedEvent> lowestFailedReplayId = objectStore.getLowestFailedEvent(topicName);
    if (lowestFailedReplayId.isPresent()) {
      // we have an ID of a previous failed Event
      FailedEvent failedEvent = lowestFailedReplayId.get();
      if (failedEvent.getPrevReplayId() != null) {
        // we have a previous event ID so we want to use this as startId, because we want this message to be also handled
        replayId = failedEvent.getPrevReplayId();
      } else {
        // in this case the currently failed event is the first in the channel, so we want to skip the failed message.
        // That means we take the event ID to start it and skip the failed message
        replayId = failedEvent.getReplayId();
        logger.info("The lowest failed event in the list doesn't have a previous replayId", "It will be deleted from the list",
                    () -> quickMap(FAILED_EVENT, failedEvent));
        // Since we skip this message, we also want to delete this from the lowestFailedEvent List
        objectStore.deleteFailedEvent(topicName, failedEvent.getReplayId());
      }
      logger.info("LowestFailedReplayId found in ObjectStore", String.format(STARTING_WITH_REPLAY_ID_MESSAGE, replayId),
                  () -> quickMap(FAILED_EVENT, failedEvent));
    } else {
      // no lowest failed event replayId. We get the highest replay Id we know we can progress with
      java.util.Optional<Long> highestProcessedEventId = objectStore.getHighestProcessedEventId(topicName);
      if (highestProcessedEventId.isPresent()) {
        replayId = highestProcessedEventId.get();
        logger.info("Last known processed replayId found in ObjectStore",
                    String.format(STARTING_WITH_REPLAY_ID_MESSAGE, replayId));
      } else {
        // in this case we could not find any entry regarding the current Topic
        return java.util.Optional.empty();
      }
    }
    return java.util.Optional.of(replayId);
  }

  /**
   * Returns the replayId from the ObjectStore to be utilized on {@link ReplayOption#FROM_LAST_REPLAY_ID}
   *
   * @return the replayId if found in the ObjectStore or Optional#empty() if not found in the ObjectStore
   */
  private java.util.Optional<Long> getStartReplayIdForResumeLatestOnly() {
    // There might be cases when we have no failedEventIds in the objectstore
    // In this case we want to get the last saved highest event id and start with that ID.
    java.util.Optional<TreeSet<FailedEvent>> failedEventIds = objectStore.getFailedEvents(subscribeParams.getTopic());
    java.util.Optional<Long> highestProcessedEventId = objectStore.getHighestProcessedEventId(subscribeParams.getTopic());
    java.util.Optional<Long> result;
    if (failedEventIds.isPresent()) {
      // we found a failed event list. Take the higher of the last failed event's replayId and the highest processed one
      TreeSet<FailedEvent> failedEventIdsSet = failedEventIds.get();

      // The start is the larger of the last failed replayId and the highest processed id. For
      // example, failed {12, 20} with a highest processed id of 18 gives 20.
      result = highestProcessedEventId.map(p -> java.util.Optional.of(Math.max(failedEventIdsSet.last().getReplayId(), p)))
          .orElseGet(() -> java.util.Optional.of(failedEventIdsSet.last().getReplayId()));
    } else {
      // With no failed list, only the highest processed id is used, and it may be empty.
      result = highestProcessedEventId;
    }

    result.ifPresent(p -> logger.info("Last known received replayId found in ObjectStore",
                                      String.format(STARTING_WITH_REPLAY_ID_MESSAGE, result.get())));
    if (!result.isPresent()) {
      logger.info("Last known replayId not found in ObjectStore",
                  "Starting with ReplayOption ALL");
    }

    return result;
  }

  /**
   * Returns the replayId from the {@link ReplayOption} selected by the user at design time.<br>
   * If the user has selected {@link ReplayOption#FROM_REPLAY_ID} then the value entered by the user is returned.
   *
   * @return a {@code replayId}
   */
  private long getReplayIdFromReplayOption() {
    logger.debug("Getting replayId from the ReplayOption selected by the user");

    switch (subscribeParams.getReplayOption()) {
      case FROM_LAST_REPLAY_ID:
        logger.info("Starting from last known replay id", "Will check ObjectStore");
        // special case, we always want to start with the last known replay id (highestReplayId or lowestFailedId)
        return getStartReplayIdForResumeLatestOnly().orElseGet(() -> Long.parseLong(ReplayOption.ALL.getValue()));
      case FROM_REPLAY_ID:
        logger.info("ReplayId has been specified by the user", "Will use what the user entered");
        return getReplayIdEnteredByUser();
      default:
        logger.info("No specific replayId specified",
                    String.format("Selected ReplayOption: %s", subscribeParams.getReplayOption()));
        // Any other option is converted directly from its configured value to a replayId.
        return Long.parseLong(subscribeParams.getReplayOption().getValue());
    }
  }

  /**
   * Returns the {@code replayId} that the user has entered at design time
   *
   * @return a {@code replayId}
   */
  private long getReplayIdEnteredByUser() {
    String replayIdString;
    // evaluate the expression and get the replay Id based on the expression value
    Object evaluatedReplayId = expressionManager.evaluate(subscribeParams.getReplayId()).getValue();

    // Only String, Integer and Long results are accepted. A String is passed on unchanged, so a
    // non-numeric text gets the "must be a number" error from getReplayIdFromString.
    if (evaluatedReplayId instanceof String) {
      // if the string value represents a Long as well, we use it, otherwise we take it as it is to get the correct error message
      replayIdString = (String) evaluatedReplayId;
    } else if (evaluatedReplayId instanceof Integer) {
      // In this case we also want to support the case, when the evaluated replayId value is an integer
      replayIdString = Integer.toString((Integer) evaluatedReplayId);
    } else if (evaluatedReplayId instanceof Long) {
      // In this case we also want to support the case, when the evaluated replayId value is a long
      replayIdString = Long.toString((Long) evaluatedReplayId);

    } else {
      throw new ModuleException("ReplayId must be a number.", SalesforceErrorType.SOURCE,
                                new SalesforceException("ReplayId must be a number."));
    }
    long replayId = getReplayIdFromString(replayIdString);
    logger.debug(String.format("User specified replayId: %s", replayId));
    return replayId;
  }

  /**
   * Determines if a message is already processed or not based on the {@link AbstractReplayStreamingSource#objectStore}
   *
   * @param topicName the channel the message was received on
   * @param replayId the replayId of the message
   * @param previousReplayId the replayId of the message received before it
   * @return true if the message has to be sent for processing
   */
  private boolean isMessageProcessingNeeded(String topicName, Long replayId, Long previousReplayId) {
    if (!subscribeParams.isObjectStoreInteractionRequired()) {
      // in this case we know that automatic replay is disabled and the user has decided to start from a certain position so all
      // messages, received must be processed
      return true;
    }

    // on /data/ channels a replayId equal to the previous replayId is always processed
    if (topicName.startsWith("/data/") && replayId.equals(previousReplayId)) {
      return true;
    }

    java.util.Optional<Long> highestProcessedEventId = objectStore.getHighestProcessedEventId(topicName);
    if (!highestProcessedEventId.isPresent()) {
      // if we have not seen this topic yet, we might want to send it to processing
      return true;
    }

    // This comparison is strict. For example, with a highest processed id of 20, event 21 is
    // processed and event 20 is skipped. Event 15 is processed only when it is in the failed set.
    if (replayId > highestProcessedEventId.get()) {
      // if the main replayId is higher from the latest, then it's processing is needed
      return true;
    }

    // not the biggest replayId, so we want to check if it's between fault tolerant replays
    java.util.Optional<TreeSet<FailedEvent>> failedEventsSet = objectStore.getFailedEvents(topicName);
    // Membership is tested with a FailedEvent that has no previous replayId, so the match is
    // decided by replayId alone. An event at or below the highest processed id is resent only if
    // it is in the failed set.
    return failedEventsSet.isPresent() && failedEventsSet.get().contains(new FailedEvent(replayId, null));
  }

  private static Long getPrevReplayOptionFromStartReplayId(Long startReplayId) {
    // The Long argument is unboxed here, so this is a numeric comparison with the ONLY_NEW option
    // value. A start at ONLY_NEW records no previous replayId, so the first event received carries
    // no previous replayId into onError.
    return (startReplayId == Long.parseLong(ReplayOption.ONLY_NEW.getValue())) ? null : startReplayId;
  }
}
