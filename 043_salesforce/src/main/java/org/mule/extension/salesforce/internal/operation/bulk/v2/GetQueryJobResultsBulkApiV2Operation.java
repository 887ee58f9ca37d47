/*
 * Streams the result records of a Bulk API 2.0 query job as pages instead of returning them as one
 * payload. Unlike its sibling operations it takes no @Connection parameter. It builds a
 * QueryJobPagingDelegate from the job ID, the page size and the read-timeout group and returns it
 * as a PagingProvider, and the Mule runtime then supplies a ForceWSCConnection each time it asks
 * that provider for a page. Each record surfaces as a Map<String, String>.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v2;

import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.ENTERING;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.connection.ForceWSCConnection;
import org.mule.extension.salesforce.internal.error.provider.BulkOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.operation.util.QueryJobPagingDelegate;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;

/**
 * No instance fields, so all paging state lives in the delegate that each call returns.
 */
public class GetQueryJobResultsBulkApiV2Operation {

  /**
   * Class-level logger shared by all invocations.
   */
  private static final ConnectorLogger connectorLogger =
      ConnectorLoggerImpl.newInstance(GetQueryJobResultsBulkApiV2Operation.class);

  /**
   * Return results for a query job successfully processed under Bulk API 2.0.
   *
   * @param id              Job id
   * @param maxRecordsPerPage the maximum number of records each request will get from Salesforce.
   * @return a paging provider over the query job result records
   */
  @Throws(BulkOperationErrorTypeProvider.class)
  public PagingProvider<ForceWSCConnection, Map<String, String>> getQueryJobResultsBulkApiV2(String id,
                                                                                             @Optional(
                                                                                                 defaultValue = "2000") @Summary("How many records will be on each page retrieved from the API. It influences the number of API requests, as well as the memory used by the connector to handle the results.") Integer maxRecordsPerPage,
                                                                                             @ParameterGroup(
                                                                                                 name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

    // maxRecordsPerPage is a boxed Integer that falls back to 2000 when it is not set. According
    // to its summary, it trades the number of API requests against memory: with the default, a job
    // of 5000 records would be read in three pages of 2000, 2000 and 1000.
    connectorLogger.trace(ENTERING, "Get Query Job Results BulkV2 Operation",
                          () -> quickMap("id", id,
                                         "maxRecordsPerPage", maxRecordsPerPage,
                                         "readTimeout", readTimeout));

    // Each call creates a fresh delegate, and the runtime then reads from it page by page using
    // the connection it supplies. The method does nothing itself beyond tracing and constructing
    // the delegate.
    return new QueryJobPagingDelegate(id, maxRecordsPerPage, readTimeout);
  }
}
