/*
 * A single test walks the utility operations in order on one connection. It reads the user and the
 * server time, creates two Accounts and deletes the second. It then asks for updates and deletions
 * in a window that starts one second before that server time and ends a minute after it. Because
 * the server time is read first, it anchors the window, so the records made afterwards fall inside
 * it.
 */
package org.mule.extension.salesforce.internal.connection.provider;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.utility.DeletedRecord;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.operation.core.CreateOperation;
import org.mule.extension.salesforce.internal.operation.core.DeleteOperation;
import org.mule.extension.salesforce.internal.operation.utility.GetDeletedOperation;
import org.mule.extension.salesforce.internal.operation.utility.GetServerTimestampOperation;
import org.mule.extension.salesforce.internal.operation.utility.GetUpdatedOperation;
import org.mule.extension.salesforce.internal.operation.utility.GetUserInfoOperation;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;

import loopback.salesforce.SalesforceServer;

/**
 * The utility operations through the basic connection: who the session's user is, the organization's time, and which
 * records were changed or deleted in a span of it.
 */
class UtilityOperationsLoopbackTest {

  private final ReadTimeoutParams timeout = new ReadTimeoutParams(10, TimeUnit.SECONDS);
  private SalesforceServer server;
  private BasicConnectionProvider provider;

  @BeforeEach
  void startServer() throws Exception {
    server = new SalesforceServer("user@loopback.test", "pw");
    provider = ProviderSetup.basic(server.getLoginUrl(), "user@loopback.test", "pw", null);
  }

  @AfterEach
  void stop() {
    provider.dispose();
    server.close();
  }

  @Test
  void userTimeAndTheChangesOfASpan() throws Exception {
    SalesforceConnection connection = provider.connect();
    assertEquals("user@loopback.test", new GetUserInfoOperation().getUserInfo(connection, timeout).getUserName());
    LocalDateTime start = new GetServerTimestampOperation().getServerTimestamp(connection, timeout);
    // Allows up to five seconds between the server's UTC time and the local UTC clock in either
    // direction; the start value becomes the failure message.
    assertTrue(Duration.between(start, LocalDateTime.now(ZoneOffset.UTC)).abs().getSeconds() < 5, start.toString());

    List<String> ids = new CreateOperation().create(connection, "Account", asList(record("Acme"), record("Globex")),
                                                    new RequestHeaders(), timeout)
        .getItems().stream().map(item -> item.getId().get()).collect(Collectors.toList());
    // Deletes Globex, so Acme is expected only among the updated ids and Globex only among the
    // deleted ones.
    new DeleteOperation().delete(connection, asList(ids.get(1)), new RequestHeaders(), timeout);
    // Ending a minute after start leaves room for the test's own run time.
    LocalDateTime end = start.plusMinutes(1);

    assertArrayEquals(new String[] {ids.get(0)},
                      new GetUpdatedOperation().getUpdated(connection, "Account", start.minusSeconds(1), end, timeout).getIds());
    DeletedRecord[] deleted =
        new GetDeletedOperation().getDeleted(connection, "Account", start.minusSeconds(1), end, timeout).getDeletedRecords();
    // Only the deleted Globex id is listed.
    assertEquals(asList(ids.get(1)), Arrays.stream(deleted).map(DeletedRecord::getId).collect(Collectors.toList()));
  }

  private static Map<String, Object> record(String name) {
    Map<String, Object> record = new LinkedHashMap<>();
    record.put("Name", name);
    return record;
  }
}
