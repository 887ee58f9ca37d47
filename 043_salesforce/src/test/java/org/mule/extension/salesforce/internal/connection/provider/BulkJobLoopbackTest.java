package org.mule.extension.salesforce.internal.connection.provider;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.bulk.BulkJobState;
import org.mule.extension.salesforce.api.bulk.BulkV2OperationEnum;
import org.mule.extension.salesforce.api.bulk.JobFailedRecordResults;
import org.mule.extension.salesforce.api.bulk.JobSuccessfulRecordResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.operation.bulk.v2.CreateJobBulkApiV2Operation;
import org.mule.extension.salesforce.internal.operation.bulk.v2.RetrieveJobFailedResultsBulkApiV2Operation;
import org.mule.extension.salesforce.internal.operation.bulk.v2.RetrieveJobSuccessfulResultsBulkApiV2Operation;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;

import loopback.salesforce.SalesforceServer;

/**
 * Bulk API 2.0 ingest jobs through the basic connection: an insert job's CSV becomes records, and the job's successful
 * and failed results tell which rows were applied.
 */
class BulkJobLoopbackTest {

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
  void ingestJobsApplyTheirRowsAndReportEachOutcome() {
    BulkJobState inserted = job(BulkV2OperationEnum.insert, "Name,Industry\nAcme,Energy\n\"Globex, Inc\",Retail\n");

    assertEquals("JobComplete", inserted.getState());
    assertEquals(2, inserted.getNumberRecordsProcessed());
    List<JobSuccessfulRecordResult> successful = new RetrieveJobSuccessfulResultsBulkApiV2Operation()
        .retrieveJobSuccessfulResultsBulkV2(connection, inserted.getId(), timeout).getOutput();
    Map<String, Map<String, String>> stored = server.getRecords("Account");
    assertEquals(new ArrayList<>(stored.keySet()), successful.stream().map(JobSuccessfulRecordResult::getId)
        .collect(Collectors.toList()));
    assertEquals(asList("Acme", "Globex, Inc"), successful.stream().map(result -> result.getOriginalFields().get("Name"))
        .collect(Collectors.toList()));

    String acme = successful.get(0).getId();
    BulkJobState updated = job(BulkV2OperationEnum.update, "Id,Industry\n" + acme + ",Mining\n001000000000ZZZAAA,Retail\n");

    assertEquals(1, updated.getNumberRecordsFailed());
    assertEquals("Mining", server.getRecords("Account").get(acme).get("Industry"));
    List<JobFailedRecordResults> failed = new RetrieveJobFailedResultsBulkApiV2Operation()
        .retrieveJobFailedResultsBulkV2(connection, updated.getId(), timeout).getOutput();
    assertEquals(asList("001000000000ZZZAAA"), failed.stream().map(JobFailedRecordResults::getId)
        .collect(Collectors.toList()));
  }

  private BulkJobState job(BulkV2OperationEnum operation, String csv) {
    return new CreateJobBulkApiV2Operation()
        .createJobBulkApiV2(connection, "Account", new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)), operation,
                            "LF", "COMMA", null, null, new RequestHeaders(), timeout)
        .getOutput();
  }
}
