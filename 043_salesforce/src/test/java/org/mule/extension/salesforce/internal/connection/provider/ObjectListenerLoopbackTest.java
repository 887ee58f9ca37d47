/*
 * Drives NewObjectSource the way the runtime's polling does, but without a scheduler. The test
 * starts the source and then calls poll repeatedly. Each call passes a PollContext that collects
 * accepted results and carries the watermark forward. The watermark field is the state shared
 * between polls: each poll reads the previous value through getWatermark, and items raise the
 * field through setWatermark. Records are created between polls through CreateOperation on the
 * same basic provider the source uses.
 */
package org.mule.extension.salesforce.internal.connection.provider;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.operation.core.CreateOperation;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.source.NewObjectSource;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.PollContext;
import org.mule.runtime.extension.api.runtime.source.SourceCallbackContext;

import loopback.salesforce.SalesforceServer;

/**
 * The new-object listener polls the loopback organization: records made before it started are not new, and each poll
 * hands on only the records created since the watermark the previous poll left.
 */
class ObjectListenerLoopbackTest {

  /**
   * A ten-second read timeout, shared by every create call and by the source.
   */
  private final ReadTimeoutParams timeout = new ReadTimeoutParams(10, TimeUnit.SECONDS);
  private SalesforceServer server;
  private BasicConnectionProvider provider;
  private NewObjectSource source;
  /**
   * Null until an item reports a watermark; after that it holds the greatest watermark reported so
   * far.
   */
  private Serializable watermark;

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
  void eachPollHandsOnTheRecordsCreatedSinceTheLast() throws Exception {
    SalesforceConnection connection = provider.connect();
    create(connection, "Old");
    // the listener's start time is kept to the second: let it pass
    Thread.sleep(1100);
    source = new NewObjectSource();
    ProviderSetup.set(source, "objectType", "Account");
    ProviderSetup.set(source, "readTimeoutParams", timeout);
    ProviderSetup.set(source, "connectionProvider", provider);
    // A null callback is passed because the results are collected through the PollContext built in
    // poll().
    source.onStart(null);

    // The first poll finds nothing because "Old" was created before the start second.
    assertEquals(emptyList(), poll());
    create(connection, "Acme");
    // Each poll returns only the record created since the previous poll, so the watermark left by
    // the last poll excludes older records.
    assertEquals(asList("Acme"), poll());
    create(connection, "Globex");
    assertEquals(asList("Globex"), poll());
    // With no new records, the watermark stays as it was and the poll returns an empty list.
    assertEquals(emptyList(), poll());
  }

  private void create(SalesforceConnection connection, String name) {
    Map<String, Object> record = new LinkedHashMap<>();
    record.put("Name", name);
    new CreateOperation().create(connection, "Account", asList(record), new RequestHeaders(), timeout);
  }

  /** One poll, as the runtime runs it: the items accepted, and the greatest watermark kept for the next poll. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private List<Object> poll() {
    List<Result<Map<String, Object>, Serializable>> accepted = new ArrayList<>();
    // Captured before polling so that getWatermark reports the previous poll's value even after
    // setWatermark raises the field during this poll.
    Serializable previous = watermark;
    source.poll(new PollContext<Map<String, Object>, Serializable>() {

      @Override
      public PollItemStatus accept(Consumer<PollItem<Map<String, Object>, Serializable>> consumer) {
        consumer.accept(new PollItem<Map<String, Object>, Serializable>() {

          @Override
          public SourceCallbackContext getSourceCallbackContext() {
            return null;
          }

          @Override
          public PollItem<Map<String, Object>, Serializable> setResult(Result<Map<String, Object>, Serializable> result) {
            accepted.add(result);
            return this;
          }

          @Override
          public PollItem<Map<String, Object>, Serializable> setWatermark(Serializable itemWatermark) {
            // Keeps the greatest watermark, compared through Comparable; for example, items
            // reporting 5 and then 3 leave 5.
            if (watermark == null || ((Comparable) itemWatermark).compareTo(watermark) > 0) {
              watermark = itemWatermark;
            }
            return this;
          }

          @Override
          public PollItem<Map<String, Object>, Serializable> setId(String id) {
            return this;
          }
        });
        return PollItemStatus.ACCEPTED;
      }

      @Override
      public boolean isSourceStopping() {
        return false;
      }

      @Override
      public Optional<Serializable> getWatermark() {
        return Optional.ofNullable(previous);
      }
    });
    // Reduces each result to its Name so the assertions compare record names in the order they
    // were accepted.
    return accepted.stream().map(result -> result.getOutput().get("Name")).collect(Collectors.toList());
  }
}
