/*
 * Each test starts its own loopback server, connects with the basic provider and seeds one
 * Account: "Acme" with Code__c "A-1". It then calls one operation class directly with the shared
 * connection and timeout. Results are checked through the operation's return value and also by
 * reading the server's stored records with getRecords. The assertions rely on the key order of
 * those records following creation order.
 */
package org.mule.extension.salesforce.internal.connection.provider;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.core.RetrieveRequest;
import org.mule.extension.salesforce.api.core.UpsertResult;
import org.mule.extension.salesforce.api.search.SearchResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.api.core.MergeResult;
import org.mule.extension.salesforce.internal.operation.core.CreateOperation;
import org.mule.extension.salesforce.internal.operation.core.MergeOperation;
import org.mule.extension.salesforce.internal.operation.core.RetrieveOperation;
import org.mule.extension.salesforce.internal.operation.core.SearchOperation;
import org.mule.extension.salesforce.internal.operation.core.UpsertOperation;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.api.bulk.BulkItem;
import org.mule.runtime.api.bulk.BulkOperationResult;

import loopback.salesforce.SalesforceServer;

/**
 * Upsert by an external id, retrieve by ids, a SOSL search and a merge, through the basic connection to the loopback
 * organization.
 */
class RecordOperationsLoopbackTest {

  private final ReadTimeoutParams timeout = new ReadTimeoutParams(10, TimeUnit.SECONDS);
  private SalesforceServer server;
  private BasicConnectionProvider provider;
  private SalesforceConnection connection;

  @BeforeEach
  void connect() throws Exception {
    server = new SalesforceServer("user@loopback.test", "pw");
    provider = ProviderSetup.basic(server.getLoginUrl(), "user@loopback.test", "pw", null);
    connection = provider.connect();
    // This seeded record is the one upsert matches by Code__c, retrieve looks up, and merge keeps
    // as primary.
    new CreateOperation().create(connection, "Account", asList(record("Name", "Acme", "Code__c", "A-1")),
                                 new RequestHeaders(), timeout);
  }

  @AfterEach
  void stop() {
    provider.dispose();
    server.close();
  }

  @Test
  void upsertUpdatesTheMatchingRecordAndCreatesTheOther() {
    // A-1 matches the seeded record and is updated; A-2 matches nothing and is created.
    BulkOperationResult<UpsertResult> result = new UpsertOperation()
        .upsert(connection, "Account", "Code__c", asList(record("Code__c", "A-1", "Name", "Acme Corp"),
                                                         record("Code__c", "A-2", "Name", "Initech")),
                new RequestHeaders(), timeout);

    assertTrue(result.isSuccessful());
    List<Boolean> created = result.getItems().stream().map(BulkItem::getPayload).map(UpsertResult::isCreated)
        .collect(Collectors.toList());
    // The created flags follow input order: false for the updated A-1, true for the new A-2.
    assertEquals(asList(false, true), created);
    // Updating A-1 in place keeps it first, so the stored names read Acme Corp then Initech;
    // inserting a duplicate instead would give three names.
    assertEquals(asList("Acme Corp", "Initech"), server.getRecords("Account").values().stream()
        .map(stored -> stored.get("Name")).collect(Collectors.toList()));
  }

  @Test
  void retrieveReturnsTheAskedFieldsOfTheGivenIds() {
    // Takes the id of the only stored Account, which is the seeded one.
    String id = server.getRecords("Account").keySet().iterator().next();
    RetrieveRequest request = new RetrieveRequest();
    request.setIds(asList(id));
    request.setFields(asList("Name", "Code__c"));

    List<Map<String, Object>> records =
        new RetrieveOperation().retrieve(connection, "Account", request, new RequestHeaders(), timeout);

    assertEquals(1, records.size());
    // Id comes back even though only Name and Code__c were asked for.
    assertEquals(id, records.get(0).get("Id"));
    assertEquals("Acme", records.get(0).get("Name"));
    assertEquals("A-1", records.get(0).get("Code__c"));
  }

  @Test
  void searchFindsTheRecordsHoldingTheParameterisedText() {
    new CreateOperation().create(connection, "Account", asList(record("Name", "Globex", "Code__c", "G-1")),
                                 new RequestHeaders(), timeout);
    Map<String, String> parameters = new LinkedHashMap<>();
    // "glob" is bound to :text in the query. It matches Globex despite the lowercase letters, and
    // Acme is left out.
    parameters.put("text", "glob");

    SearchResult result = new SearchOperation().search(connection, "FIND {:text} IN ALL FIELDS RETURNING Account(Id, Name)",
                                                       parameters, new RequestHeaders(), timeout);

    assertFalse(result.getQueryId().isEmpty());
    assertEquals(asList("Globex"), result.getSearchRecords().stream().map(found -> found.getRecord().get("Name"))
        .collect(Collectors.toList()));
  }

  @Test
  void mergeKeepsThePrimaryRecordAndDeletesTheOthers() {
    new CreateOperation().create(connection, "Account", asList(record("Name", "Acme (copy)", "Code__c", "A-1")),
                                 new RequestHeaders(), timeout);
    // Ids in creation order: ids.get(0) is the seeded Acme, and ids.get(1) is the copy with the
    // same Code__c.
    List<String> ids = new ArrayList<>(server.getRecords("Account").keySet());

    // Merges the copy into the seeded record, and in the same call sets the seeded record's Name
    // to Acme Corp.
    MergeResult result = new MergeOperation().merge(connection, asList(ids.get(1)), "Account",
                                                    record("Id", ids.get(0), "Name", "Acme Corp"), new RequestHeaders(),
                                                    timeout);

    assertTrue(result.isSuccess());
    assertEquals(asList(ids.get(1)), result.getMergedRecordIds());
    // After the merge, only the primary id remains stored.
    assertEquals(asList(ids.get(0)), new ArrayList<>(server.getRecords("Account").keySet()));
    assertEquals("Acme Corp", server.getRecords("Account").get(ids.get(0)).get("Name"));
  }

  /**
   * Builds a map from alternating names and values, keeping their order; for example,
   * record("Name", "Acme", "Code__c", "A-1") gives {Name=Acme, Code__c=A-1}.
   */
  private static Map<String, Object> record(Object... keysAndValues) {
    Map<String, Object> record = new LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      record.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return record;
  }
}
