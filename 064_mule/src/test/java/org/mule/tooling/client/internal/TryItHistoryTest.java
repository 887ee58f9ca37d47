/*
 * Drives try-it through the reflective invokeMethod entry point of DefaultTryItService against a
 * mocked agent, passing each argument as a serialized string. The agent's feed for application
 * "app" is stubbed with five notifications, all carrying id "c1". The test enables history,
 * consumes with a limit of 10, and deserializes the returned string into a MessageHistory. It then
 * checks the first transaction's id, name and timestamp, and the location and success flag of each
 * stack entry.
 */
package org.mule.tooling.client.internal;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.mule.runtime.api.util.LazyValue;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationName.messageHistory.AgentTrackingNotificationResponse;
import org.mule.tooling.client.api.tryit.MessageHistory;
import org.mule.tooling.client.api.types.Transaction;
import org.mule.tooling.client.internal.serialization.SerializationUtils;
import org.mule.tooling.event.model.EventModel;
import org.mule.tooling.event.model.MessageModel;
import org.mule.tooling.event.model.component.location.ComponentLocation;

/**
 * Try-it as the bootstrap reaches it: the agent's notifications of a message become one transaction, started at the
 * flow's first processor, with a stack entry per processor that ended, failed ones included.
 */
class TryItHistoryTest {

  /**
   * Only consumeMessageHistoryNotifications is stubbed, so any other call on this mock returns
   * Mockito's defaults; enableMessageHistory is checked by verify instead.
   */
  private final RuntimeToolingService agent = mock(RuntimeToolingService.class);
  /**
   * The service receives the same mock through a LazyValue, so the stubbing and verification done
   * here act on the agent the service uses.
   */
  private final DefaultTryItService tryIt = new DefaultTryItService(new LazyValue<>(agent));

  @Test
  void consumedNotificationsBecomeATransactionPerMessage() {
    MessageModel message = MessageModel.builder().build();
    // The stub answers only for "app" with limit 10, the values consume passes. The five
    // notifications trace as follows: processors/0 has a pre and a post invoke, so it ended
    // successfully. processors/1 has an exception followed by a post invoke. processors/2 has only
    // an exception. The ArrayList copy hands the service a modifiable list rather than the
    // fixed-size asList view.
    when(agent.consumeMessageHistoryNotifications("app", 10))
        .thenReturn(new ArrayList<>(asList(notification("message processor pre invoke", "flow/processors/0", 1, message, true),
                                           notification("message processor post invoke", "flow/processors/0", 2, message, true),
                                           notification("exception", "flow/processors/1", 3, message, false),
                                           notification("message processor post invoke", "flow/processors/1", 4, message, true),
                                           notification("exception", "flow/processors/2", 5, message, false))));

    // The type names and the serialized values are parallel arrays, one slot per parameter and in
    // parameter order.
    tryIt.invokeMethod("enable", new String[] {String.class.getName()}, new String[] {SerializationUtils.serialize("app")});
    // invokeMethod returns Object, and for consume the result is the history serialized as a
    // string.
    String history = (String) tryIt.invokeMethod("consume", new String[] {String.class.getName(), Integer.class.getName()},
                                                 new String[] {SerializationUtils.serialize("app"),
                                                     SerializationUtils.serialize(10)});

    verify(agent).enableMessageHistory("app");
    // The id "c1" comes from the shared correlation and transaction id, and the global name "flow"
    // is the first segment of every location.
    Transaction transaction = SerializationUtils.deserialize(history, MessageHistory.class).getTransactions().get(0);
    assertEquals("c1", transaction.getId());
    assertEquals("flow", transaction.getGlobalName());
    // Timestamp 1 is that of the earliest notification, the pre invoke on processors/0.
    assertEquals(1, transaction.getTimestamp());
    assertEquals(asList("flow/processors/0", "flow/processors/1", "flow/processors/2"), transaction.getTransactionStack().stream()
        .map(entry -> entry.getComponentLocation().getLocation()).collect(toList()));
    // the processor that failed after ending is marked so; the one that failed without ending gets its entry
    assertEquals(asList(true, false, false), transaction.getTransactionStack().stream()
        .map(entry -> entry.getEventModel().isSuccessful()).collect(toList()));
  }

  /**
   * All notifications share correlation and transaction id "c1", so they group into one
   * transaction; only the action, location, timestamp and success flag vary.
   */
  private static AgentTrackingNotificationResponse notification(String action, String location, long timestamp,
                                                                MessageModel message, boolean successful) {
    AgentTrackingNotificationResponse notification = new AgentTrackingNotificationResponse();
    notification.setAction(action);
    ComponentLocation componentLocation = new ComponentLocation();
    componentLocation.setLocation(location);
    notification.setComponentLocation(componentLocation);
    notification.setTimestamp(timestamp);
    notification.setCorrelationId("c1");
    notification.setTransactionId("c1");
    // withError(null, successful) sets the event's success flag, which the stack entries expose
    // through isSuccessful.
    notification.setEvent(EventModel.builder().withMessage(message).withError(null, successful).build());
    return notification;
  }
}
