/*
 * Each test gets a new server and a connection from a basic provider, both released after it. The
 * one test runs its calls in order against a single component type: two identical upserts, a check
 * of the names the server stores, then an update of one existing and one unknown name. The helper
 * reduces upsert results to their created flags, so each call's outcome reads as a list.
 */
package org.mule.extension.salesforce.internal.connection.provider;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonMap;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.metadata.MetadataResult;
import org.mule.extension.salesforce.api.metadata.UpsertMetadataResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.operation.metadata.UpdateMetadataOperation;
import org.mule.extension.salesforce.internal.operation.metadata.UpsertMetadataOperation;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;

import loopback.salesforce.SalesforceServer;

/**
 * The Metadata API through the basic connection: upsert creates a component then finds it, and update changes only
 * components that exist.
 */
class MetadataOperationsLoopbackTest {

  private final ReadTimeoutParams timeout = new ReadTimeoutParams(10, TimeUnit.SECONDS);
  private SalesforceServer server;
  private BasicConnectionProvider provider;
  private SalesforceConnection connection;

  @BeforeEach
  void connect() throws Exception {
    server = new SalesforceServer("user@loopback.test", "pw");
    provider = ProviderSetup.basic(server.getLoginUrl(), "user@loopback.test", "pw", null);
    connection = provider.connect();
  }

  @AfterEach
  void stop() {
    provider.dispose();
    server.close();
  }

  @Test
  void upsertCreatesThenFindsAComponentAndUpdateNeedsOne() {
    // One component keyed by fullName, and the same list is sent twice.
    List<Map<String, Object>> site = asList(singletonMap("fullName", "Loopback"));
    UpsertMetadataOperation upsert = new UpsertMetadataOperation();

    // The first upsert creates the component. The second finds it by fullName and reports false,
    // and the server still holds a single Loopback.
    assertEquals(asList(true), created(upsert.upsertMetadata(connection, "RemoteSiteSetting", site, new RequestHeaders(), timeout)));
    assertEquals(asList(false), created(upsert.upsertMetadata(connection, "RemoteSiteSetting", site, new RequestHeaders(), timeout)));
    assertEquals(asList("Loopback"), server.getMetadata("RemoteSiteSetting"));

    // Results come back one per component in input order: Loopback exists and succeeds, while
    // Missing was never created and fails.
    List<MetadataResult> updated = new UpdateMetadataOperation()
        .updateMetadata(connection, "RemoteSiteSetting", asList(singletonMap("fullName", "Loopback"),
                                                                 singletonMap("fullName", "Missing")),
                        new RequestHeaders(), timeout);
    assertEquals(asList(true, false), updated.stream().map(MetadataResult::isSuccess).collect(Collectors.toList()));
    // The failure for the unknown name carries this status code in its first error.
    assertEquals("INVALID_CROSS_REFERENCE_KEY", updated.get(1).getErrors().get(0).getStatusCode());
  }

  /**
   * Keeps one created flag per component, in the order of the results.
   */
  private static List<Boolean> created(List<UpsertMetadataResult> results) {
    return results.stream().map(UpsertMetadataResult::isCreated).collect(Collectors.toList());
  }
}
