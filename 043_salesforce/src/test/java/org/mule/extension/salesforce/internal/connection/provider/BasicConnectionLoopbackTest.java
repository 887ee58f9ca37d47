/*
 * Every test starts a loopback server that expects the password with the security token appended,
 * and builds its provider from that server's login URL. The provider is disposed only if a test
 * assigned one. The main test runs its steps in order on one connection, and each step depends on
 * the last: the create's ids drive the update and the delete, and each query reads what the
 * earlier steps left. Queries go through a helper that drains a paging provider, and metadata is
 * resolved through a small context that only hands over the connection.
 */
package org.mule.extension.salesforce.internal.connection.provider;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.core.Result;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.extension.salesforce.internal.metadata.SObjectMetadataResolver;
import org.mule.extension.salesforce.internal.operation.core.CreateOperation;
import org.mule.extension.salesforce.internal.operation.core.DeleteOperation;
import org.mule.extension.salesforce.internal.operation.core.QueryOperation;
import org.mule.extension.salesforce.internal.operation.core.UpdateOperation;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.runtime.api.bulk.BulkItem;
import org.mule.runtime.api.bulk.BulkOperationResult;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;

import loopback.salesforce.SalesforceServer;

/**
 * The basic connection provider against the loopback organization: connect, create two accounts, query them back,
 * update one, delete one, and describe their type; a wrong password is refused.
 */
class BasicConnectionLoopbackTest {

  private static final String USER = "integration@loopback.test";
  private static final String PASSWORD = "s3cret";
  private static final String TOKEN = "TOKEN42";

  private SalesforceServer server;
  private BasicConnectionProvider provider;

  @BeforeEach
  void startServer() throws Exception {
    // The server gets PASSWORD + TOKEN as one secret while the provider is given them apart, so
    // the successful connect in the first test depends on the provider joining them.
    server = new SalesforceServer(USER, PASSWORD + TOKEN);
  }

  @AfterEach
  void stopServer() {
    // Null when a test fails before assigning a provider, in which case disposal is skipped.
    if (provider != null) {
      provider.dispose();
    }
    server.close();
  }

  @Test
  void recordsAreCreatedQueriedUpdatedDeletedAndDescribed() throws Exception {
    provider = ProviderSetup.basic(server.getLoginUrl(), USER, PASSWORD, TOKEN);
    SalesforceConnection connection = provider.connect();
    ReadTimeoutParams timeout = new ReadTimeoutParams(10, TimeUnit.SECONDS);
    RequestHeaders headers = new RequestHeaders();

    BulkOperationResult<Result> created = new CreateOperation()
        .create(connection, "Account", asList(record("Name", "Acme", "Industry", "Energy"),
                                              record("Name", "Globex", "Industry", "Retail")),
                headers, timeout);
    assertTrue(created.isSuccessful());
    List<String> ids = created.getItems().stream().map(item -> item.getId().get()).collect(Collectors.toList());
    assertEquals(2, ids.size());

    // The expected list is ordered, so the query must return the two accounts in creation order.
    assertEquals(asList("Acme", "Globex"), names(query(connection, "SELECT Id, Name FROM Account", timeout)));

    // Only Id and Name are sent, so Industry stays Energy, and the filtered query below finds just
    // the renamed record.
    BulkOperationResult<Result> updated = new UpdateOperation()
        .update(connection, "Account", asList(record("Id", ids.get(0), "Name", "Acme Corp")), headers, timeout);
    assertTrue(updated.isSuccessful());
    assertEquals(asList("Acme Corp"),
                 names(query(connection, "SELECT Id, Name FROM Account WHERE Industry = 'Energy'", timeout)));

    // ids.get(1) is Globex, so after the delete the full query must show only the renamed Acme.
    BulkOperationResult<Result> deleted = new DeleteOperation().delete(connection, asList(ids.get(1)), headers, timeout);
    assertTrue(deleted.getItems().stream().allMatch(BulkItem::isSuccessful));
    assertEquals(asList("Acme Corp"), names(query(connection, "SELECT Id, Name FROM Account", timeout)));

    // The resolver reads its connection from the context, and the stub below supplies it on every
    // call.
    ObjectType accountType = (ObjectType) new SObjectMetadataResolver().getInputMetadata(context(connection), "Account");
    List<String> fieldNames = accountType.getFields().stream().map(ObjectFieldType::getKeyName).collect(Collectors.toList());
    // containsAll lets the type carry more fields than the three written, and the field list
    // doubles as the failure message.
    assertTrue(fieldNames.containsAll(asList("Id", "Name", "Industry")), fieldNames.toString());
  }

  @Test
  void aWrongPasswordIsRefused() throws Exception {
    // The token is right but the password is wrong, so the joined secret does not match the one
    // the server expects.
    provider = ProviderSetup.basic(server.getLoginUrl(), USER, "wrong", TOKEN);
    ModuleException refused = assertThrows(ModuleException.class, provider::connect);
    assertEquals(SalesforceErrorType.INVALID_INPUT, refused.getType());
  }

  /**
   * Pages are fetched until one comes back empty, so the result gathers every record across all
   * pages, and an empty query ends after a single call.
   */
  private static List<Map<String, Object>> query(SalesforceConnection connection, String soql, ReadTimeoutParams timeout) {
    PagingProvider<SalesforceConnection, Map<String, Object>> pages =
        new QueryOperation().query(soql, new HashMap<>(), false, new RequestHeaders(), timeout);
    List<Map<String, Object>> result = new ArrayList<>();
    for (List<Map<String, Object>> page = pages.getPage(connection); !page.isEmpty(); page = pages.getPage(connection)) {
      result.addAll(page);
    }
    return result;
  }

  /**
   * A record without Name yields null in its place, which keeps the list aligned with the records.
   */
  private static List<Object> names(List<Map<String, Object>> records) {
    return records.stream().map(record -> record.get("Name")).collect(Collectors.toList());
  }

  /**
   * Arguments alternate key and value. An odd count fails on the last key's missing value, and a
   * non-String key fails the cast.
   */
  private static Map<String, Object> record(Object... keysAndValues) {
    Map<String, Object> record = new LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      record.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return record;
  }

  private static MetadataContext context(SalesforceConnection connection) {
    return new MetadataContext() {

      // The cast is unchecked, so the caller gets the SalesforceConnection whatever type it asks
      // for.
      @Override
      @SuppressWarnings("unchecked")
      public <C> Optional<C> getConnection() {
        return Optional.of((C) connection);
      }
    };
  }
}
