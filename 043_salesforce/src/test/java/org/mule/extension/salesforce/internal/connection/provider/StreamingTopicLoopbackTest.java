/*
 * Tests the streaming sources against a loopback server with a basic provider. Each test starts a
 * source whose fields are set through ProviderSetup.set, and everything the source delivers goes
 * through callback() into the shared received queue. Tests that publish only after the source is
 * listening first poll server.isSubscribed for up to five seconds. The replay-all test skips that
 * wait because it asks for events already stored. The topic source lives in a field so that stop
 * can end it, while the channel sources are ended in finally blocks; stop then disposes the
 * provider and closes the server.
 */
package org.mule.extension.salesforce.internal.connection.provider;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.cometd.bayeux.Message;
import org.junit.jupiter.api.Test;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.stream.GenericStreamingEvent;
import org.mule.extension.salesforce.api.stream.PublishTopicRequest;
import org.mule.extension.salesforce.api.stream.ReplayOption;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.operation.core.CreateOperation;
import org.mule.extension.salesforce.internal.operation.core.PublishPlatformEventMessageOperation;
import org.mule.extension.salesforce.internal.operation.core.PublishTopicOperation;
import org.mule.extension.salesforce.internal.operation.core.PushGenericEventOperation;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.source.ReplayStreamingChannelSource;
import org.mule.extension.salesforce.internal.source.ReplayTopicSource;
import org.mule.runtime.api.component.TypedComponentIdentifier;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.SourceCallback;
import org.mule.runtime.extension.api.runtime.source.SourceCallbackContext;

import loopback.salesforce.SalesforceServer;

/**
 * The streaming sources. A push topic published through the connector, and the replay topic listener on it: a record
 * created afterwards reaches the listener as an event carrying the fields the topic's query selects. A generic event
 * pushed to a streaming channel reaches a channel listener started later that asks for all events. A platform event
 * published through the connector reaches the listener of its channel.
 */
class StreamingTopicLoopbackTest {

  private final ReadTimeoutParams timeout = new ReadTimeoutParams(10, TimeUnit.SECONDS);
  /**
   * Filled from the sources' threads and drained by the test thread with timed polls, so a missing
   * event shows up as null after the wait instead of a hang.
   */
  private final BlockingQueue<Result<Object, Serializable>> received = new LinkedBlockingQueue<>();
  private SalesforceServer server;
  private BasicConnectionProvider provider;
  /**
   * Only the topic test sets this field; the other tests stop their own sources.
   */
  private ReplayTopicSource source;

  @BeforeEach
  void startServer() throws Exception {
    server = new SalesforceServer("user@loopback.test", "pw");
    provider = ProviderSetup.basic(server.getLoginUrl(), "user@loopback.test", "pw", null);
  }

  @AfterEach
  void stop() {
    if (source != null) {
      source.onStop();
    }
    provider.dispose();
    server.close();
  }

  @Test
  @SuppressWarnings("unchecked")
  void aTopicDeliversTheChangesItsQuerySelects() throws Exception {
    SalesforceConnection connection = provider.connect();
    PublishTopicRequest topic = new PublishTopicRequest();
    topic.setTopicName("AccountUpdates");
    // The WHERE clause decides which created records become events on the topic.
    topic.setQuery("SELECT Id, Name FROM Account WHERE Industry = 'Energy'");
    assertTrue(new PublishTopicOperation().publishTopic(connection, topic, timeout).isSuccess());

    source = new ReplayTopicSource();
    ProviderSetup.set(source, "topic", "AccountUpdates");
    // ONLY_NEW delivers only events after subscription, which is why the test waits for the
    // subscription before creating records.
    ProviderSetup.set(source, "replayOption", ReplayOption.ONLY_NEW);
    ProviderSetup.set(source, "connectionProvider", provider);
    // getRootContainerName turns this path into the flow name account-updates-flow.
    ProviderSetup.set(source, "componentLocation", location("account-updates-flow/source"));
    source.onStart(callback());
    // Checks every 20 ms for up to 5000 ms; once the deadline passes without a subscription, the
    // assert fails the test.
    for (long until = System.currentTimeMillis() + 5000; !server.isSubscribed("/topic/AccountUpdates");) {
      assertTrue(System.currentTimeMillis() < until, "the listener never subscribed");
      Thread.sleep(20);
    }

    CreateOperation create = new CreateOperation();
    // Of these two records only Acme has Industry 'Energy', so exactly one event is expected.
    create.create(connection, "Account", asList(record("Name", "Globex", "Industry", "Retail"),
                                                record("Name", "Acme", "Industry", "Energy")),
                  new RequestHeaders(), timeout);

    Result<Object, Serializable> event = received.poll(5, TimeUnit.SECONDS);
    assertNotNull(event, "no event was delivered");
    // The output is a map of the fields the topic query selects.
    assertEquals("Acme", ((Map<String, Object>) event.getOutput()).get("Name"));
    Map<String, Object> attributes = (Map<String, Object>) event.getAttributes().get();
    assertEquals("/topic/AccountUpdates", attributes.get("channel"));
    assertEquals("created", attributes.get("type"));
    // A further 300 ms wait confirms that Globex, which is outside the query, produced no event.
    assertEquals(null, received.poll(300, TimeUnit.MILLISECONDS));
  }

  @Test
  @SuppressWarnings("unchecked")
  void aStreamingChannelReplaysTheEventsPushedToIt() throws Exception {
    SalesforceConnection connection = provider.connect();
    // The channel record's Name is the path the source later subscribes to, and its id is what the
    // push operation targets.
    String channelId = new CreateOperation().create(connection, "StreamingChannel", asList(record("Name", "/u/Notices")),
                                                    new RequestHeaders(), timeout)
        .getItems().get(0).getId().get();
    GenericStreamingEvent notice = new GenericStreamingEvent();
    notice.setPayload("maintenance at noon");
    // The fan-out count is 0 because no listener is subscribed yet, yet the event is still
    // replayed to the listener started below.
    assertEquals(0, new PushGenericEventOperation().pushGenericEvent(connection, asList(notice), channelId, timeout).get(0)
        .getFanoutCount());

    ReplayStreamingChannelSource channelSource = new ReplayStreamingChannelSource();
    ProviderSetup.set(channelSource, "streamingChannel", "/u/Notices");
    // ALL also asks for stored events, so the event pushed before start is delivered without
    // waiting for a subscription.
    ProviderSetup.set(channelSource, "replayOption", ReplayOption.ALL);
    ProviderSetup.set(channelSource, "connectionProvider", provider);
    ProviderSetup.set(channelSource, "componentLocation", location("notices-flow/source"));
    channelSource.onStart(callback());
    try {
      Result<Object, Serializable> event = received.poll(5, TimeUnit.SECONDS);
      assertNotNull(event, "the event pushed before the listener started was not replayed");
      assertEquals("maintenance at noon", ((Message) event.getOutput()).getDataAsMap().get("payload"));
      // The first event pushed on this channel carries replay id 1.
      assertEquals(1L, ((Number) ((Map<String, Object>) event.getAttributes().get()).get("replayId")).longValue());
    } finally {
      // Stopped here because stop only ends the source held in the field.
      channelSource.onStop();
    }
  }

  @Test
  @SuppressWarnings("unchecked")
  void aPublishedPlatformEventReachesItsChannelListener() throws Exception {
    SalesforceConnection connection = provider.connect();
    ReplayStreamingChannelSource eventSource = new ReplayStreamingChannelSource();
    // The channel is /event/ followed by the event's API name, the same name the publish call
    // below uses.
    ProviderSetup.set(eventSource, "streamingChannel", "/event/Order_Placed__e");
    ProviderSetup.set(eventSource, "replayOption", ReplayOption.ONLY_NEW);
    ProviderSetup.set(eventSource, "connectionProvider", provider);
    ProviderSetup.set(eventSource, "componentLocation", location("orders-flow/source"));
    eventSource.onStart(callback());
    try {
      for (long until = System.currentTimeMillis() + 5000; !server.isSubscribed("/event/Order_Placed__e");) {
        assertTrue(System.currentTimeMillis() < until, "the listener never subscribed");
        Thread.sleep(20);
      }
      List<org.mule.extension.salesforce.api.core.Result> published = new PublishPlatformEventMessageOperation()
          .publishPlatformEventMessage(connection, "Order_Placed__e", asList(record("Order_Number__c", "A-17")),
                                       new RequestHeaders(), timeout);
      assertTrue(published.get(0).isSuccess());

      Result<Object, Serializable> event = received.poll(5, TimeUnit.SECONDS);
      assertNotNull(event, "no event was delivered");
      // For a platform event, the payload entry is itself a map of the published fields.
      Map<String, Object> payload = (Map<String, Object>) ((Message) event.getOutput()).getDataAsMap().get("payload");
      assertEquals("A-17", payload.get("Order_Number__c"));
    } finally {
      eventSource.onStop();
    }
  }

  private SourceCallback<Object, Serializable> callback() {
    return new SourceCallback<Object, Serializable>() {

      // Both handle overloads feed the same queue, so the tests see events whichever overload the
      // source calls.
      @Override
      public void handle(Result<Object, Serializable> result) {
        received.add(result);
      }

      @Override
      public void handle(Result<Object, Serializable> result, SourceCallbackContext context) {
        received.add(result);
      }

      @Override
      public SourceCallbackContext createContext() {
        throw new UnsupportedOperationException("no context without automatic replay");
      }
    };
  }

  /**
   * getLocation returns the path as given, and getRootContainerName returns its first segment; for
   * example, orders-flow for "orders-flow/source". A path without a slash makes substring throw,
   * because indexOf returns -1.
   */
  private static ComponentLocation location(String path) {
    return new ComponentLocation() {

      @Override
      public String getLocation() {
        return path;
      }

      @Override
      public String getRootContainerName() {
        return path.substring(0, path.indexOf('/'));
      }

      @Override
      public TypedComponentIdentifier getComponentIdentifier() {
        return null;
      }
    };
  }

  /**
   * Builds a map from alternating names and values, keeping insertion order.
   */
  private static Map<String, Object> record(Object... keysAndValues) {
    Map<String, Object> record = new java.util.LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      record.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return record;
  }
}
