/*
 * Unit tests for DefaultMessageHistoryService, built on Mockito mocks of the lazily resolved
 * RuntimeToolingService and of the Serializer. Direct calls to enable, disable and consume are
 * checked against what they pass to the tooling service, and consume is fed hand-built
 * notification lists to pin how it groups notifications into transactions. The invokeMethod tests
 * cover the string-based dispatch path: each argument string goes through the serializer, results
 * come back serialized, and bad method names, argument counts or declared types raise exceptions.
 * The setUp stub must run before any service call, because the service reaches the tooling service
 * only through the lazy value.
 */
package org.mule.tooling.client.internal;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.util.LazyValue;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationName.messageHistory.AgentTrackingNotificationResponse;
import org.mule.tooling.client.api.message.history.MessageHistory;
import org.mule.tooling.client.api.types.Transaction;
import org.mule.tooling.client.api.types.TransactionStatus;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.event.model.EventModel;
import org.mule.tooling.event.model.MessageModel;
import org.mule.tooling.event.model.component.location.ComponentLocation;

/**
 * The Silent runner keeps Mockito from failing tests over stubs they never use, such as the
 * lazy-value stub in setUp, which the constructor tests never trigger.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class DefaultMessageHistoryServiceTest {

  private static final String TEST_APP_NAME = "test-app";
  private static final String TEST_CORRELATION_ID = "test-correlation-123";
  private static final String TEST_TRANSACTION_ID = "test-transaction-456";
  /**
   * Passed unchanged to both consume and the stubbed tooling call, so the stub only matches if the
   * service forwards this exact chunk size.
   */
  private static final int TEST_CHUNK_SIZE = 100;

  /**
   * Index 0 marks the first processor of the flow; the test that expects a null message uses index
   * 1 instead.
   */
  private static final String TEST_LOCATION = "test-flow/processors/0";
  /**
   * Matches the part of TEST_LOCATION before the first slash, the only place the notification
   * stubs supply this text.
   */
  private static final String TEST_GLOBAL_NAME = "test-flow";


  /**
   * The service receives this wrapper rather than the tooling service itself, so every tooling
   * call in these tests goes through its get() stub.
   */
  @Mock
  private LazyValue<RuntimeToolingService> mockRuntimeToolingServiceLazyValue;

  @Mock
  private RuntimeToolingService mockRuntimeToolingService;

  /**
   * Serializer calls are unstubbed unless a test says otherwise, so Mockito's default null is
   * returned for unexpected inputs.
   */
  @Mock
  private Serializer mockSerializer;

  private DefaultMessageHistoryService messageHistoryService;

  @Before
  public void setUp() {
    // Must be stubbed before the service is used; otherwise get() returns null and any enable,
    // disable or consume call would hit a null tooling service.
    when(mockRuntimeToolingServiceLazyValue.get()).thenReturn(mockRuntimeToolingService);
    messageHistoryService = new DefaultMessageHistoryService(mockRuntimeToolingServiceLazyValue, mockSerializer);
  }

  @Test
  public void testConstructorWithValidParameters() {
    DefaultMessageHistoryService service = new DefaultMessageHistoryService(mockRuntimeToolingServiceLazyValue, mockSerializer);
    assertNotNull("Service should be created successfully", service);
  }

  /**
   * Checks that a null lazy value is rejected when the service is constructed, not later on first
   * use.
   */
  @Test(expected = NullPointerException.class)
  public void testConstructorWithNullRuntimeToolingService() {
    new DefaultMessageHistoryService(null, mockSerializer);
  }

  @Test(expected = NullPointerException.class)
  public void testConstructorWithNullSerializer() {
    new DefaultMessageHistoryService(mockRuntimeToolingServiceLazyValue, null);
  }

  @Test
  public void testEnable() {
    messageHistoryService.enable(TEST_APP_NAME);
    verify(mockRuntimeToolingService).enableMessageHistory(TEST_APP_NAME);
  }

  @Test
  public void testDisable() {
    messageHistoryService.disable(TEST_APP_NAME);
    verify(mockRuntimeToolingService).disableMessageHistory(TEST_APP_NAME);
  }

  /**
   * The tooling call throws, yet the test passes only if disable completes without letting that
   * exception escape, while still attempting the call once.
   */
  @Test
  public void testDisableWithException() {
    doThrow(new RuntimeException("Disable error"))
        .when(mockRuntimeToolingService).disableMessageHistory(TEST_APP_NAME);

    messageHistoryService.disable(TEST_APP_NAME);

    verify(mockRuntimeToolingService).disableMessageHistory(TEST_APP_NAME);
  }

  /**
   * An empty notification list must still give a non-null MessageHistory with zero transactions.
   */
  @Test
  public void testConsumeWithEmptyNotifications() {
    List<AgentTrackingNotificationResponse> emptyNotifications = new ArrayList<>();
    when(mockRuntimeToolingService.consumeMessageHistoryNotifications(TEST_APP_NAME, TEST_CHUNK_SIZE))
        .thenReturn(emptyNotifications);

    MessageHistory result = messageHistoryService.consume(TEST_APP_NAME, TEST_CHUNK_SIZE);

    assertThat("Result should not be null", result, is(notNullValue()));
    assertThat("Transactions should be empty", result.getTransactions(), hasSize(0));
    verify(mockRuntimeToolingService).consumeMessageHistoryNotifications(TEST_APP_NAME, TEST_CHUNK_SIZE);
  }

  /**
   * A pre-invoke at 1000 and a post-invoke at 2000 on the same first-processor location make up
   * one transaction, which the test expects to be COMPLETE and to carry the given transaction id.
   */
  @Test
  public void testConsumeWithSingleTransaction() {
    List<AgentTrackingNotificationResponse> notifications = createMockNotifications();
    when(mockRuntimeToolingService.consumeMessageHistoryNotifications(TEST_APP_NAME, TEST_CHUNK_SIZE))
        .thenReturn(notifications);

    MessageHistory result = messageHistoryService.consume(TEST_APP_NAME, TEST_CHUNK_SIZE);

    assertThat("Result should not be null", result, is(notNullValue()));
    assertThat("Should have one transaction", result.getTransactions(), hasSize(1));

    Transaction transaction = result.getTransactions().get(0);
    assertThat("Transaction ID should match", transaction.getId(), is(TEST_TRANSACTION_ID));
    assertThat("Transaction status should be COMPLETE", transaction.getTransactionStatus(), is(TransactionStatus.COMPLETE));
    assertThat("Global name should match", transaction.getGlobalName(), is(TEST_GLOBAL_NAME));
  }


  /**
   * invokeMethod takes the method name, the declared argument class names and the serialized
   * argument strings; each string is passed to the serializer before the real method runs.
   */
  @Test
  public void testInvokeMethodEnable() {
    String[] classes = {String.class.getName()};
    String[] arguments = {"serialized-app-name"};

    when(mockSerializer.deserialize("serialized-app-name")).thenReturn(TEST_APP_NAME);

    Object result = messageHistoryService.invokeMethod("enable", classes, arguments);

    // enable has no return value, so the reflective path yields null instead of serializing
    // anything.
    assertThat("Result should be null", result, is(nullValue()));
    verify(mockRuntimeToolingService).enableMessageHistory(TEST_APP_NAME);
    verify(mockSerializer).deserialize("serialized-app-name");
  }

  /**
   * Both arguments are deserialized independently: "serialized-app-name" gives TEST_APP_NAME and
   * "serialized-chunk-size" gives 100. These must line up with the consume stub, or the tooling
   * mock would return its default value.
   */
  @Test
  public void testInvokeMethodConsume() {
    String[] classes = {String.class.getName(), Integer.class.getName()};
    String[] arguments = {"serialized-app-name", "serialized-chunk-size"};
    String serializedResult = "serialized-message-history";

    when(mockSerializer.deserialize("serialized-app-name")).thenReturn(TEST_APP_NAME);
    when(mockSerializer.deserialize("serialized-chunk-size")).thenReturn(TEST_CHUNK_SIZE);
    when(mockRuntimeToolingService.consumeMessageHistoryNotifications(TEST_APP_NAME, TEST_CHUNK_SIZE))
        .thenReturn(new ArrayList<>());
    // any() is used because the MessageHistory is created inside the service, so the test cannot
    // hold a reference to it.
    when(mockSerializer.serialize(any(MessageHistory.class))).thenReturn(serializedResult);

    Object result = messageHistoryService.invokeMethod("consume", classes, arguments);

    // Unlike enable and disable, consume's result is sent back as the serializer's string output,
    // not as the MessageHistory object.
    assertThat("Result should be serialized message history", result, is(serializedResult));
    verify(mockSerializer).deserialize("serialized-app-name");
    verify(mockSerializer).deserialize("serialized-chunk-size");
    verify(mockSerializer).serialize(any(MessageHistory.class));
  }

  @Test
  public void testInvokeMethodDisable() {
    String[] classes = {String.class.getName()};
    String[] arguments = {"serialized-app-name"};

    when(mockSerializer.deserialize("serialized-app-name")).thenReturn(TEST_APP_NAME);

    Object result = messageHistoryService.invokeMethod("disable", classes, arguments);

    assertThat("Result should be null", result, is(nullValue()));
    verify(mockRuntimeToolingService).disableMessageHistory(TEST_APP_NAME);
    verify(mockSerializer).deserialize("serialized-app-name");
  }

  /**
   * An unknown name must raise a RuntimeException whose message includes that name; the argument
   * content does not matter here.
   */
  @Test
  public void testInvokeMethodWithInvalidMethodName() {
    String[] classes = {String.class.getName()};
    String[] arguments = {"test"};

    try {
      messageHistoryService.invokeMethod("invalidMethod", classes, arguments);
      fail("Should have thrown RuntimeException");
    } catch (RuntimeException e) {
      assertThat("Should contain method not found message",
                 e.getMessage().contains("invalidMethod"), is(true));
    }
  }

  /**
   * The declared classes list is right for enable, but two argument strings are supplied, so the
   * count check must look at the arguments array.
   */
  @Test
  public void testInvokeMethodEnableWithWrongArgumentCount() {
    String[] classes = {String.class.getName()};
    String[] arguments = {"arg1", "arg2"};

    try {
      messageHistoryService.invokeMethod("enable", classes, arguments);
      fail("Should have thrown IllegalStateException");
    } catch (IllegalStateException e) {
      assertThat("Should contain wrong number of arguments message",
                 e.getMessage().contains("Wrong number of arguments"), is(true));
    }
  }

  /**
   * One argument as expected, but Integer is declared where enable needs String. The type check
   * works from the declared class names, because the serializer is not stubbed for "arg1".
   */
  @Test
  public void testInvokeMethodEnableWithWrongArgumentType() {
    String[] classes = {Integer.class.getName()};
    String[] arguments = {"arg1"};

    try {
      messageHistoryService.invokeMethod("enable", classes, arguments);
      fail("Should have thrown IllegalStateException");
    } catch (IllegalStateException e) {
      assertThat("Should contain wrong type of arguments message",
                 e.getMessage().contains("Wrong type of arguments"), is(true));
    }
  }

  /**
   * Two declared classes are right for consume (String, Integer) but only one argument string is
   * supplied, which must be reported as a wrong argument count.
   */
  @Test
  public void testInvokeMethodConsumeWithWrongArgumentCount() {
    String[] classes = {String.class.getName(), Integer.class.getName()};
    String[] arguments = {"arg1"};

    try {
      messageHistoryService.invokeMethod("consume", classes, arguments);
      fail("Should have thrown IllegalStateException");
    } catch (IllegalStateException e) {
      assertThat("Should contain wrong number of arguments message",
                 e.getMessage().contains("Wrong number of arguments"), is(true));
    }
  }

  /**
   * consume needs an Integer second parameter; declaring String twice must be rejected as a wrong
   * type even though the count of two is right.
   */
  @Test
  public void testInvokeMethodConsumeWithWrongArgumentTypes() {
    String[] classes = {String.class.getName(), String.class.getName()};
    String[] arguments = {"arg1", "arg2"};

    try {
      messageHistoryService.invokeMethod("consume", classes, arguments);
      fail("Should have thrown IllegalStateException");
    } catch (IllegalStateException e) {
      assertThat("Should contain wrong type of arguments message",
                 e.getMessage().contains("Wrong type of arguments"), is(true));
    }
  }

  /**
   * An empty arguments array against one declared class checks the zero-argument edge of the count
   * check.
   */
  @Test
  public void testInvokeMethodDisableWithWrongArgumentCount() {
    String[] classes = {String.class.getName()};
    String[] arguments = {};

    try {
      messageHistoryService.invokeMethod("disable", classes, arguments);
      fail("Should have thrown IllegalStateException");
    } catch (IllegalStateException e) {
      assertThat("Should contain wrong number of arguments message",
                 e.getMessage().contains("Wrong number of arguments"), is(true));
    }
  }

  @Test
  public void testInvokeMethodDisableWithWrongArgumentType() {
    String[] classes = {Integer.class.getName()};
    String[] arguments = {"arg1"};

    try {
      messageHistoryService.invokeMethod("disable", classes, arguments);
      fail("Should have thrown IllegalStateException");
    } catch (IllegalStateException e) {
      assertThat("Should contain wrong type of arguments message",
                 e.getMessage().contains("Wrong type of arguments"), is(true));
    }
  }


  /**
   * Two pre/post pairs with different correlation and transaction ids must give two separate
   * transactions; both ids differ, so this test does not show which one drives the grouping.
   */
  @Test
  public void testConsumeWithMultipleTransactions() {
    List<AgentTrackingNotificationResponse> notifications = createMultipleTransactionNotifications();
    when(mockRuntimeToolingService.consumeMessageHistoryNotifications(TEST_APP_NAME, TEST_CHUNK_SIZE))
        .thenReturn(notifications);

    MessageHistory result = messageHistoryService.consume(TEST_APP_NAME, TEST_CHUNK_SIZE);

    assertThat("Result should not be null", result, is(notNullValue()));
    assertThat("Should have two transactions", result.getTransactions(), hasSize(2));
  }

  /**
   * Of three notifications (pre at 1000, post at 2000, an unrecognized action at 3000) the test
   * expects one stack entry. Neither the pre-invoke nor the unrecognized action may add to the
   * stack.
   */
  @Test
  public void testConsumeWithNotificationsFilteredByAction() {
    List<AgentTrackingNotificationResponse> notifications = createNotificationsWithDifferentActions();
    when(mockRuntimeToolingService.consumeMessageHistoryNotifications(TEST_APP_NAME, TEST_CHUNK_SIZE))
        .thenReturn(notifications);

    MessageHistory result = messageHistoryService.consume(TEST_APP_NAME, TEST_CHUNK_SIZE);

    assertThat("Result should not be null", result, is(notNullValue()));
    assertThat("Should have one transaction", result.getTransactions(), hasSize(1));

    Transaction transaction = result.getTransactions().get(0);
    assertThat("Transaction stack should contain only post-invoke entries",
               transaction.getTransactionStack(), hasSize(1));
  }

  /**
   * When the first notification is at processor index 1 rather than 0, the transaction is still
   * built but is expected to carry no message.
   */
  @Test
  public void testConsumeWithNotificationsNotStartingWithFirstProcessor() {
    List<AgentTrackingNotificationResponse> notifications = createNotificationsNotStartingWithFirstProcessor();
    when(mockRuntimeToolingService.consumeMessageHistoryNotifications(TEST_APP_NAME, TEST_CHUNK_SIZE))
        .thenReturn(notifications);

    MessageHistory result = messageHistoryService.consume(TEST_APP_NAME, TEST_CHUNK_SIZE);

    assertThat("Result should not be null", result, is(notNullValue()));
    assertThat("Should have one transaction", result.getTransactions(), hasSize(1));

    Transaction transaction = result.getTransactions().get(0);
    assertThat("Message should be null", transaction.getMessage(), is(nullValue()));
  }

  /**
   * The post-invoke (3000) comes before the pre-invoke (1000) in the list. The test only requires
   * that a transaction and its stack are built from this out-of-order input; it does not check
   * entry order.
   */
  @Test
  public void testConsumeWithUnsortedNotifications() {
    List<AgentTrackingNotificationResponse> notifications = createUnsortedNotifications();
    when(mockRuntimeToolingService.consumeMessageHistoryNotifications(TEST_APP_NAME, TEST_CHUNK_SIZE))
        .thenReturn(notifications);

    MessageHistory result = messageHistoryService.consume(TEST_APP_NAME, TEST_CHUNK_SIZE);

    assertThat("Result should not be null", result, is(notNullValue()));
    assertThat("Should have one transaction", result.getTransactions(), hasSize(1));

    Transaction transaction = result.getTransactions().get(0);
    assertThat("Transaction should be created", transaction, is(notNullValue()));
    assertThat("Transaction stack should be created", transaction.getTransactionStack(), is(notNullValue()));
  }


  /**
   * One pre/post pair at the first processor, 1000 ms apart, sharing the test correlation and
   * transaction ids.
   */
  private List<AgentTrackingNotificationResponse> createMockNotifications() {
    List<AgentTrackingNotificationResponse> notifications = new ArrayList<>();

    AgentTrackingNotificationResponse preInvoke =
        createMockNotification(TEST_CORRELATION_ID, TEST_TRANSACTION_ID, TEST_LOCATION,
                               "message processor pre invoke", 1000L);
    notifications.add(preInvoke);

    AgentTrackingNotificationResponse postInvoke =
        createMockNotification(TEST_CORRELATION_ID, TEST_TRANSACTION_ID, TEST_LOCATION,
                               "message processor post invoke", 2000L);
    notifications.add(postInvoke);

    return notifications;
  }

  /**
   * Two transactions whose timestamps do not overlap: 1000–2000 for the first and 3000–4000 for
   * the second.
   */
  private List<AgentTrackingNotificationResponse> createMultipleTransactionNotifications() {
    List<AgentTrackingNotificationResponse> notifications = new ArrayList<>();

    notifications.add(createMockNotification("corr-1", "trans-1", TEST_LOCATION,
                                             "message processor pre invoke", 1000L));
    notifications.add(createMockNotification("corr-1", "trans-1", TEST_LOCATION,
                                             "message processor post invoke", 2000L));

    notifications.add(createMockNotification("corr-2", "trans-2", TEST_LOCATION,
                                             "message processor pre invoke", 3000L));
    notifications.add(createMockNotification("corr-2", "trans-2", TEST_LOCATION,
                                             "message processor post invoke", 4000L));

    return notifications;
  }

  /**
   * The third entry uses an action string that matches neither of the two processor action strings
   * used elsewhere, to test filtering by action.
   */
  private List<AgentTrackingNotificationResponse> createNotificationsWithDifferentActions() {
    List<AgentTrackingNotificationResponse> notifications = new ArrayList<>();

    notifications.add(createMockNotification(TEST_CORRELATION_ID, TEST_TRANSACTION_ID, TEST_LOCATION,
                                             "message processor pre invoke", 1000L));
    notifications.add(createMockNotification(TEST_CORRELATION_ID, TEST_TRANSACTION_ID, TEST_LOCATION,
                                             "message processor post invoke", 2000L));
    notifications
        .add(createMockNotification(TEST_CORRELATION_ID, TEST_TRANSACTION_ID, TEST_LOCATION, "some other action", 3000L));

    return notifications;
  }

  private List<AgentTrackingNotificationResponse> createNotificationsNotStartingWithFirstProcessor() {
    List<AgentTrackingNotificationResponse> notifications = new ArrayList<>();

    // Index 1 means the transaction is observed from its second processor onward, with no entry
    // for the flow's first processor.
    String notFirstProcessorLocation = "test-flow/processors/1";

    notifications.add(createMockNotification(TEST_CORRELATION_ID, TEST_TRANSACTION_ID, notFirstProcessorLocation,
                                             "message processor pre invoke", 1000L));
    notifications.add(createMockNotification(TEST_CORRELATION_ID, TEST_TRANSACTION_ID, notFirstProcessorLocation,
                                             "message processor post invoke", 2000L));

    return notifications;
  }

  /**
   * List order is deliberately the reverse of timestamp order, so any handling that relies on
   * arrival order rather than timestamps would see the post-invoke first.
   */
  private List<AgentTrackingNotificationResponse> createUnsortedNotifications() {
    List<AgentTrackingNotificationResponse> notifications = new ArrayList<>();

    notifications.add(createMockNotification(TEST_CORRELATION_ID, TEST_TRANSACTION_ID, TEST_LOCATION,
                                             "message processor post invoke", 3000L));
    notifications.add(createMockNotification(TEST_CORRELATION_ID, TEST_TRANSACTION_ID, TEST_LOCATION,
                                             "message processor pre invoke", 1000L));

    return notifications;
  }

  /**
   * Builds a separate notification mock with its own location, event and message mocks on each
   * call, so stubs never leak between notifications. Only the getters stubbed here return data;
   * any other getter returns Mockito's default.
   */
  private AgentTrackingNotificationResponse createMockNotification(String correlationId, String transactionId,
                                                                   String location, String action, long timestamp) {
    AgentTrackingNotificationResponse notification = mock(AgentTrackingNotificationResponse.class);
    ComponentLocation componentLocation = mock(ComponentLocation.class);
    EventModel eventModel = mock(EventModel.class);
    MessageModel messageModel = mock(MessageModel.class);

    when(notification.getCorrelationId()).thenReturn(correlationId);
    when(notification.getTransactionId()).thenReturn(transactionId);
    when(notification.getComponentLocation()).thenReturn(componentLocation);
    when(notification.getAction()).thenReturn(action);
    when(notification.getTimestamp()).thenReturn(timestamp);
    when(notification.getEvent()).thenReturn(eventModel);

    // The location string is the only detail of the component location supplied; transaction and
    // stack data built from any other location field will see defaults.
    when(componentLocation.getLocation()).thenReturn(location);

    // The message mock has no stubs of its own, so any data the service reads from it comes back
    // as Mockito defaults; tests only check whether a message is present at all.
    when(eventModel.getMessage()).thenReturn(messageModel);

    return notification;
  }

}
