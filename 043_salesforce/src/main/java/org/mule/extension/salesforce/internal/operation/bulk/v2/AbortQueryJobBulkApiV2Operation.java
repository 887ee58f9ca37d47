/*
 * Exposes a Bulk API v2 operation that aborts a query job by its id and returns the service's
 * QueryJobInfo with a string map of attributes. It mirrors the ingest-job abort but calls
 * abortQueryJob, so the two kinds of job go through separate service methods.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v2;

import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.bulk.QueryJobInfo;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.BulkOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * Operation to abort an existing Bulk API v2 query job
 */
public class AbortQueryJobBulkApiV2Operation {

  /**
   * Static logger shared by all calls of this operation.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(AbortQueryJobBulkApiV2Operation.class);

  /**
   * The id parameter has no display name, so it appears under its own name. Read timeout settings,
   * when given, override the configured ones.
   */
  @Throws(BulkOperationErrorTypeProvider.class)
  public Result<QueryJobInfo, Map<String, String>> abortQueryJobBulkApiV2(@Connection SalesforceConnection connection, String id,
                                                                          @ParameterGroup(name = "Read timeout")
                                                                          @Summary("If defined, it overwrites values in configuration.")
                                                                          ReadTimeoutParams readTimeout) {
    // Traced on entry with the id and timeout only; this operation has no request header group to
    // log.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Abort Query Job BulkV2 Operation", () -> ConnectorLoggerImpl.quickMap("id", id, "readTimeout", readTimeout));
    // The id is passed on unchecked, and the service's result is returned without change.
    return connection.getBulkService().abortQueryJob(id, readTimeout);
  }

}
