/*
 * Each test gets a new server, a basic provider and one connection, opened before the test, shared
 * through fields and released after it. The Bulk API 2.0 tests submit CSV through the job helper
 * and read back the job state. They then check the server's stored records or the job's success,
 * failure or query results. The Bulk API test goes job, batch, batch state, batch results and
 * close, in that order, since each call takes what the previous one returned.
 */
package org.mule.extension.salesforce.internal.connection.provider;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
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
import org.mule.extension.salesforce.api.bulk.BatchInfo;
import org.mule.extension.salesforce.api.bulk.BatchStateEnum;
import org.mule.extension.salesforce.api.bulk.BulkJobState;
import org.mule.extension.salesforce.api.bulk.BulkV2OperationEnum;
import org.mule.extension.salesforce.api.bulk.JobFailedRecordResults;
import org.mule.extension.salesforce.api.bulk.JobInfo;
import org.mule.extension.salesforce.api.bulk.JobStateEnum;
import org.mule.extension.salesforce.api.bulk.JobSuccessfulRecordResult;
import org.mule.extension.salesforce.api.bulk.OperationEnum;
import org.mule.extension.salesforce.api.bulk.QueryJobOperationEnum;
import org.mule.extension.salesforce.api.bulk.QueryJobState;
import org.mule.extension.salesforce.api.core.Result;
import org.mule.extension.salesforce.internal.connection.ForceWSCConnection;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.operation.bulk.v1.BatchInfoOperation;
import org.mule.extension.salesforce.internal.operation.bulk.v1.BatchResultOperation;
import org.mule.extension.salesforce.internal.operation.bulk.v1.CloseJobOperation;
import org.mule.extension.salesforce.internal.operation.bulk.v1.CreateBatchOperation;
import org.mule.extension.salesforce.internal.operation.bulk.v1.CreateJobOperation;
import org.mule.extension.salesforce.internal.operation.bulk.v2.CreateJobBulkApiV2Operation;
import org.mule.extension.salesforce.internal.operation.bulk.v2.CreateQueryJobBulkApiV2Operation;
import org.mule.extension.salesforce.internal.operation.bulk.v2.GetQueryJobResultsBulkApiV2Operation;
import org.mule.extension.salesforce.internal.operation.bulk.v2.RetrieveJobFailedResultsBulkApiV2Operation;
import org.mule.extension.salesforce.internal.operation.bulk.v2.RetrieveJobSuccessfulResultsBulkApiV2Operation;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.api.bulk.BulkOperationResult;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;

import loopback.salesforce.SalesforceServer;

/**
 * Bulk jobs through the basic connection. Bulk API 2.0: an insert job's CSV becomes records, and the job's successful
 * and failed results tell which rows were applied. Bulk API: a job's batch of records is applied, and its results
 * name the records made; a query job's results come back in pages.
 */
class BulkJobLoopbackTest {

  private final ReadTimeoutParams timeout = new ReadTimeoutParams(10, TimeUnit.SECONDS);
  private SalesforceServer server;
  private BasicConnectionProvider provider;
  /**
   * Opened in connect before each test. The query-results test casts it to ForceWSCConnection, so
   * the basic provider must yield that type.
   */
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
  void ingestJobsApplyTheirRowsAndReportEachOutcome() {
    // The second row is quoted because its name holds a comma, and it must arrive as the single
    // field Globex, Inc rather than being split in two.
    BulkJobState inserted = job(BulkV2OperationEnum.insert, "Name,Industry\nAcme,Energy\n\"Globex, Inc\",Retail\n");

    assertEquals("JobComplete", inserted.getState());
    assertEquals(2, inserted.getNumberRecordsProcessed());
    List<JobSuccessfulRecordResult> successful = new RetrieveJobSuccessfulResultsBulkApiV2Operation()
        .retrieveJobSuccessfulResultsBulkV2(connection, inserted.getId(), timeout).getOutput();
    Map<String, Map<String, String>> stored = server.getRecords("Account");
    // Ids are compared in the order the server's record map yields its keys, so this check also
    // holds the successful results to that order.
    assertEquals(new ArrayList<>(stored.keySet()), successful.stream().map(JobSuccessfulRecordResult::getId)
        .collect(Collectors.toList()));
    assertEquals(asList("Acme", "Globex, Inc"), successful.stream().map(result -> result.getOriginalFields().get("Name"))
        .collect(Collectors.toList()));

    // The first successful result is Acme's, by the name order checked just above.
    String acme = successful.get(0).getId();
    // The second Id was never created in this test, so that row fails and only Acme's Industry
    // changes to Mining: one failure out of two rows.
    BulkJobState updated = job(BulkV2OperationEnum.update, "Id,Industry\n" + acme + ",Mining\n001000000000ZZZAAA,Retail\n");

    assertEquals(1, updated.getNumberRecordsFailed());
    assertEquals("Mining", server.getRecords("Account").get(acme).get("Industry"));
    List<JobFailedRecordResults> failed = new RetrieveJobFailedResultsBulkApiV2Operation()
        .retrieveJobFailedResultsBulkV2(connection, updated.getId(), timeout).getOutput();
    // The failed result names the unknown Id, which ties the failure to its own row.
    assertEquals(asList("001000000000ZZZAAA"), failed.stream().map(JobFailedRecordResults::getId)
        .collect(Collectors.toList()));
  }

  @Test
  void aBulkJobAppliesItsBatchesAndReportsEachRecord() {
    JobInfo job = new CreateJobOperation().createJob(connection, OperationEnum.insert, "Account", null, new RequestHeaders(),
                                                     timeout);
    // Both records go in one batch, and the batch state read back right away must already be
    // Completed, with no polling in between.
    BatchInfo batch = new CreateBatchOperation()
        .createBatch(connection, job, asList(record("Name", "Acme"), record("Name", "Globex")), 5, new RequestHeaders(),
                     timeout);

    assertEquals(BatchStateEnum.Completed, new BatchInfoOperation().batchInfo(connection, batch, null, timeout).getState());
    BulkOperationResult<Result> results = new BatchResultOperation().batchResult(connection, batch, null, timeout);
    assertTrue(results.isSuccessful());
    // There is one result per created record, in the order the server lists its stored Account
    // ids.
    assertEquals(new ArrayList<>(server.getRecords("Account").keySet()),
                 results.getItems().stream().map(item -> item.getId().get()).collect(Collectors.toList()));
    // Closing the job after its results are read still reports both records as processed.
    JobInfo closed = new CloseJobOperation().closeJob(connection, job.getId(), timeout);
    assertEquals(JobStateEnum.Closed, closed.getState());
    assertEquals(2, closed.getNumberRecordsProcessed());
  }

  @Test
  void aQueryJobsResultsComePageByPage() {
    // Of the four accounts inserted, three are in Energy: Acme, Initech and Hooli.
    job(BulkV2OperationEnum.insert, "Name,Industry\nAcme,Energy\nGlobex,Retail\nInitech,Energy\nHooli,Energy\n");
    QueryJobState state = new CreateQueryJobBulkApiV2Operation()
        .createQueryJobBulkApiV2(connection, "SELECT Id, Name FROM Account WHERE Industry = 'Energy'", QueryJobOperationEnum.QUERY,
                                 "COMMA", "CRLF", new RequestHeaders(), timeout)
        .getOutput();

    // With 2 passed here, the three matching rows come back as [Acme, Initech] and then [Hooli].
    // The third call returns an empty page, which ends the loop.
    PagingProvider<ForceWSCConnection, Map<String, String>> pages =
        new GetQueryJobResultsBulkApiV2Operation().getQueryJobResultsBulkApiV2(state.getId(), 2, timeout);
    List<List<String>> names = new ArrayList<>();
    for (List<Map<String, String>> page = pages.getPage((ForceWSCConnection) connection); !page.isEmpty();
         page = pages.getPage((ForceWSCConnection) connection)) {
      names.add(page.stream().map(row -> row.get("Name")).collect(Collectors.toList()));
    }
    assertEquals(asList(asList("Acme", "Initech"), asList("Hooli")), names);
  }

  /**
   * Builds a single-field record for the batch.
   */
  private static Map<String, Object> record(String field, Object value) {
    Map<String, Object> record = new LinkedHashMap<>();
    record.put(field, value);
    return record;
  }

  /**
   * Builds a job on Account from the CSV text encoded as UTF-8 and returns the job state from the
   * operation's result. Every CSV in this class ends rows with a bare \n and separates fields with
   * commas, in line with the LF and COMMA values passed.
   */
  private BulkJobState job(BulkV2OperationEnum operation, String csv) {
    return new CreateJobBulkApiV2Operation()
        .createJobBulkApiV2(connection, "Account", new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)), operation,
                            "LF", "COMMA", null, null, new RequestHeaders(), timeout)
        .getOutput();
  }
}
