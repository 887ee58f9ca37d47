/*
 * Returns the records of a Bulk API 2.0 ingest job that were never processed, as a list of
 * JobUnprocessedRecordResult values in a Result. The operation traces its ID and read-timeout
 * inputs, then hands them to getJobUnprocessedRecords on the connection's bulk service and returns
 * that service's Result unchanged.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v2;

import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.ENTERING;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import java.util.List;
import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.bulk.JobUnprocessedRecordResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.BulkOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * Stateless: every call works only from the injected connection and its own parameters.
 */
public class RetrieveJobUnprocessedResultsBulkApiV2Operation {

  /**
   * One static logger, shared by all calls to this operation.
   */
  private static final ConnectorLogger connectorLogger =
      ConnectorLoggerImpl.newInstance(RetrieveJobUnprocessedResultsBulkApiV2Operation.class);

  /**
   * Return unprocessed records of an ingest job under Bulk API 2.0
   *
   * @param id Job id
   * @return a list of Bulk V2 JobUnprocessedRecordResult instances
   */
  @Throws(BulkOperationErrorTypeProvider.class)
  public Result<List<JobUnprocessedRecordResult>, Map<String, String>> retrieveJobUnprocessedResultsBulkV2(@Connection SalesforceConnection connection,
                                                                                                           @DisplayName("Job id") String id,
                                                                                                           @ParameterGroup(
                                                                                                               name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

    // The lambda gives the logger a way to build the parameter map itself rather than having it
    // built before the trace call.
    connectorLogger.trace(ENTERING, "Retrieve Job Unprocessed Results BulkV2 Operation",
                          () -> quickMap("id", id,
                                         "readTimeout", readTimeout));

    // Any error the service raises reaches the caller under the types declared by
    // BulkOperationErrorTypeProvider, because this method neither catches nor translates anything.
    return connection.getBulkService().getJobUnprocessedRecords(id, readTimeout);
  }
}
