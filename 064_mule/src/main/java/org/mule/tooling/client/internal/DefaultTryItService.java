/*
 * Exposes message-history tracking for an application. enable and disable forward to a runtime
 * tooling service resolved lazily on first use, and consume pulls a chunk of tracking
 * notifications and rebuilds them into a MessageHistory. Conversion groups notifications by
 * correlation id, sorts each group by timestamp, marks post-invoke entries with a matching
 * exception as unsuccessful, and turns each group into one transaction whose stack holds its
 * post-invoke notifications. invokeMethod lets the same three operations be called by name with
 * string-serialized arguments, checking argument count and types first.
 */
package org.mule.tooling.client.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.api.util.Preconditions;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationName.messageHistory.AgentTrackingNotificationResponse;
import org.mule.tooling.client.api.component.location.Location;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.api.tryit.MessageHistory;
import org.mule.tooling.client.api.tryit.TryItService;
import org.mule.tooling.client.api.types.Transaction;
import org.mule.tooling.client.api.types.TransactionStackEntry;
import org.mule.tooling.client.api.types.TransactionStatus;
import org.mule.tooling.client.internal.serialization.SerializationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTryItService implements TryItService, Command {

  /**
   * Created per instance from getClass, so a subclass logs under its own class name.
   */
  private final Logger logger = LoggerFactory.getLogger(getClass());
  /**
   * Suffix of a component location that marks the first message processor; a location ending in /0
   * matches, while one ending in /10 does not.
   */
  private static final String FIRST_MESSAGE_PROCESSOR_INDEX = "/0";
  /**
   * These action strings are compared by exact equality against each notification's action.
   */
  private static final String MESSAGE_PRE_INVOKE_ACTION = "message processor pre invoke";
  private static final String MESSAGE_POST_INVOKE_ACTION = "message processor post invoke";
  private static final String MESSAGE_EXCEPTION = "exception";

  /**
   * Only get() touches the service, so it is not resolved until the first enable, consume or
   * disable.
   */
  private LazyValue<RuntimeToolingService> runtimeToolingServiceLazyValue;

  protected DefaultTryItService(LazyValue<RuntimeToolingService> runtimeToolingServiceLazyValue) {
    Objects.requireNonNull(runtimeToolingServiceLazyValue, "runtimeToolingServiceLazyValue cannot be null");
    this.runtimeToolingServiceLazyValue = runtimeToolingServiceLazyValue;
  }

  @Override
  public void enable(String appName) {
    runtimeToolingServiceLazyValue.get().enableMessageHistory(appName);
  }

  @Override
  public MessageHistory consume(String applicationName, int chunkSize) {
    List<AgentTrackingNotificationResponse> agentTrackingNotifications =
        runtimeToolingServiceLazyValue.get().consumeMessageHistoryNotifications(applicationName, chunkSize);
    return convertToMessageHistory(agentTrackingNotifications);
  }

  /**
   * Builds one Transaction per correlation id; the map's iteration order is not fixed, so
   * transactions come out in no set order. An empty notification list yields a history with an
   * empty transaction list.
   */
  private MessageHistory convertToMessageHistory(List<AgentTrackingNotificationResponse> agentTrackingNotifications) {

    MessageHistory messageHistory = new MessageHistory();

    List<Transaction> transactions = new ArrayList<>();
    // The list is attached before it is filled, so the transactions added in the loop below appear
    // in the history.
    messageHistory.setTransactions(transactions);

    Map<String, List<AgentTrackingNotificationResponse>> notificationsMap =
        splitAgentNotificationsAndSortByDate(agentTrackingNotifications);

    notificationsMap.keySet().stream().forEach(transactionId -> {
      List<AgentTrackingNotificationResponse> transactionNotifications = notificationsMap.get(transactionId);
      Transaction transaction = new Transaction();
      // Status is set to COMPLETE for every transaction, whatever exceptions its notifications
      // hold.
      transaction.setTransactionStatus(TransactionStatus.COMPLETE);
      // A group is created only when a notification is added to it, so index 0 always exists.
      transaction.setId(transactionNotifications.get(0).getTransactionId());

      AgentTrackingNotificationResponse firstMessageProcessorInputNotification = transactionNotifications.get(0);
      // Message, timestamp and global name are filled only when the earliest notification is a
      // pre-invoke on the first processor; otherwise they stay unset.
      if (firstMessageProcessorInputNotification.getComponentLocation().getLocation().endsWith(FIRST_MESSAGE_PROCESSOR_INDEX)
          && firstMessageProcessorInputNotification
              .getAction()
              .equals(MESSAGE_PRE_INVOKE_ACTION)) {
        transaction.setMessage(firstMessageProcessorInputNotification.getEvent().getMessage());
        transaction.setTimestamp(firstMessageProcessorInputNotification.getTimestamp());
        transaction.setGlobalName(getGlobalNameFromLocation(firstMessageProcessorInputNotification.getComponentLocation()
                .getLocation()));
      }

      // Must run before the stack is built, because it flips success on matching post-invoke
      // events and appends synthesized post-invoke entries that the filter below then picks up.
      // Those entries are appended after the sort, so they sit at the end of the stack rather than
      // in timestamp order.
      markAsUnsuccessfulExceptionResponses(transactionNotifications);

      // Only post-invoke notifications become stack entries, kept in list order; pre-invoke and
      // exception notifications are left out.
      transaction.setTransactionStack(transactionNotifications.stream().filter(agentTrackingNotification -> agentTrackingNotification
          .getAction().equals(MESSAGE_POST_INVOKE_ACTION))
          .map(agentTrackingNotification -> {
            TransactionStackEntry transactionStackEntry = new TransactionStackEntry();
            transactionStackEntry.setTimestamp(agentTrackingNotification.getTimestamp());
            transactionStackEntry.setComponentLocation(agentTrackingNotification.getComponentLocation());
            transactionStackEntry.setEventModel(agentTrackingNotification.getEvent());
            return transactionStackEntry;
          })
          .collect(Collectors.toList()));

      transactions.add(transaction);
    });

    return messageHistory;
  }

  /**
   * Groups by correlation id, not transaction id, then sorts each group in place by ascending
   * timestamp. Equal timestamps keep arrival order because Collections.sort is stable.
   */
  private Map<String, List<AgentTrackingNotificationResponse>> splitAgentNotificationsAndSortByDate(List<AgentTrackingNotificationResponse> agentTrackingNotifications) {

    logger.debug("Grouping notifications by correlationId");

    Map<String, List<AgentTrackingNotificationResponse>> notificationsMap = new HashMap<>();

    agentTrackingNotifications.stream().forEach(agentTrackingNotification -> {
      logger.debug("Processing notification: {}", agentTrackingNotification);
      List<AgentTrackingNotificationResponse> notifications =
          notificationsMap.get(agentTrackingNotification.getCorrelationId());
      if (notifications == null) {
        notifications = new ArrayList<>();
        notificationsMap.put(agentTrackingNotification.getCorrelationId(), notifications);
      }
      notifications.add(agentTrackingNotification);
    });

    for (List<AgentTrackingNotificationResponse> transactinAgentNotifications : notificationsMap.values()) {
      Collections.sort(transactinAgentNotifications, Comparator.comparingLong(AgentTrackingNotificationResponse::getTimestamp));
    }

    return notificationsMap;
  }

  /**
   * This method works since the @AgentTrackingNotificationResponse objects are modified in place
   * It add a flag in the message saying is unsuccessful. Exceptions without a matching post invoke
   * notification get a post invoke notification created and appended to the list.
   */
  private static void markAsUnsuccessfulExceptionResponses(List<AgentTrackingNotificationResponse> agentTrackingNotificationResponses) {

    // Synthesized entries are collected apart and appended after the stream ends, since adding to
    // the list while streaming over it would raise ConcurrentModificationException.
    List<AgentTrackingNotificationResponse> createdExceptionResponses = new ArrayList<>();
    agentTrackingNotificationResponses.stream().filter(agentTrackingNotificationResponse -> agentTrackingNotificationResponse
        .getAction().equals(MESSAGE_EXCEPTION)).forEach(exceptionNotificationResponse -> {
          // Matches on the exact location string and takes the first such post-invoke in timestamp
          // order; two exceptions at one location both mark that same entry.
          Optional<AgentTrackingNotificationResponse> postInvokeReponse =
              agentTrackingNotificationResponses.stream().filter(notification -> notification.getAction()
                  .equals(MESSAGE_POST_INVOKE_ACTION) && notification.getComponentLocation().getLocation()
                      .equals(exceptionNotificationResponse.getComponentLocation().getLocation()))
                  .findFirst();
          if (postInvokeReponse.isPresent()) {
            postInvokeReponse.get().getEvent().setSuccessful(false);
          } else {
            // When no post-invoke matches, a synthesized one takes the exception's location, event
            // and timestamp.
            createdExceptionResponses.add(createResponseFromExceptionEvent(exceptionNotificationResponse));
          }
        });
    agentTrackingNotificationResponses.addAll(createdExceptionResponses);
  }

  /**
   * Builds a post-invoke notification from an exception notification's location, event and
   * timestamp; any other action is rejected with ToolingException.
   */
  private static AgentTrackingNotificationResponse createResponseFromExceptionEvent(AgentTrackingNotificationResponse exceptionNotificationResponse) {
    if (!exceptionNotificationResponse.getAction().equals(MESSAGE_EXCEPTION)) {
      throw new ToolingException("Notification should be from an exception");
    }
    AgentTrackingNotificationResponse response = new AgentTrackingNotificationResponse();
    response.setAction(MESSAGE_POST_INVOKE_ACTION);
    response.setComponentLocation(exceptionNotificationResponse.getComponentLocation());
    response.setEvent(exceptionNotificationResponse.getEvent());
    response.setTimestamp(exceptionNotificationResponse.getTimestamp());
    return response;
  }

  /**
   * Parses a location string with the Location builder and returns its global name.
   */
  private static String getGlobalNameFromLocation(String location) {
    return Location.builderFromStringRepresentation(location).build().getGlobalName();
  }

  @Override
  public void disable(String appName) {
    // Any failure, including resolving the service, is logged as a warning and not propagated to
    // the caller.
    try {
      runtimeToolingServiceLazyValue.get().disableMessageHistory(appName);
    } catch (Exception e) {
      logger.warn("Error while disabling application for try it", e);
    }
  }

  /**
   * Dispatch for Command: each case checks the argument count and the declared class names before
   * deserializing, and an unknown name throws the error from Command.methodNotFound. Only consume
   * returns a value, its MessageHistory serialized; enable and disable return null.
   */
  @Override
  public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
    switch (methodName) {
      case "enable":
        Preconditions.checkState(arguments.length == 1,
                                 String.format("Wrong number of arguments when invoking method created on %s",
                                               getClass().getName()));
        Preconditions.checkState(classes.length == 1 && classes[0].equals(String.class.getName()),
                                 String.format("Wrong type of arguments when invoking method created on %s",
                                               getClass().getName()));
        enable(SerializationUtils.deserialize(arguments[0], String.class));
        return null;
      case "consume":
        Preconditions.checkState(arguments.length == 2,
                                 String.format("Wrong number of arguments when invoking method created on %s",
                                               getClass().getName()));
        // consume expects exactly the class names java.lang.String then java.lang.Integer, so the
        // primitive name int fails the check.
        Preconditions.checkState(classes.length == 2 && classes[0].equals(String.class.getName())
            && classes[1].equals(Integer.class.getName()),
                                 String.format("Wrong type of arguments when invoking method created on %s",
                                               getClass().getName()));
        return SerializationUtils.serialize(consume(SerializationUtils.deserialize(arguments[0], String.class),
                                                    SerializationUtils.deserialize(arguments[1], Integer.class)));
      case "disable":
        Preconditions.checkState(arguments.length == 1,
                                 String.format("Wrong number of arguments when invoking method created on %s",
                                               getClass().getName()));
        Preconditions.checkState(classes.length == 1 && classes[0].equals(String.class.getName()),
                                 String.format("Wrong type of arguments when invoking method created on %s",
                                               getClass().getName()));
        disable(SerializationUtils.deserialize(arguments[0], String.class));
        return null;
      default:
        throw Command.methodNotFound(getClass(), methodName);
    }
  }
}
