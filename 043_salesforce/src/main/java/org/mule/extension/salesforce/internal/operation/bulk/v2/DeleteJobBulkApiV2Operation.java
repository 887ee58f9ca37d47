/*
 * Exposes a Bulk API v2 operation that deletes an ingest job by its id and returns the service's
 * text result with a string map of attributes. It only traces the id and read timeout before
 * delegating to deleteJob.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v2;

import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.BulkOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * Operation to delete an existing Bulk API v2 job
 */
public class DeleteJobBulkApiV2Operation {

  /**
   * Static logger shared by all calls of this operation.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(DeleteJobBulkApiV2Operation.class);

  /**
   * The output is declared as plain text, matching the String payload of the returned Result.
   * Errors are reported through the bulk operation error types.
   */
  @Throws(BulkOperationErrorTypeProvider.class)
  @MediaType("text/plain")
  public Result<String, Map<String, String>> deleteJobBulkApiV2(@Connection SalesforceConnection connection,
                                                                @DisplayName("Job id") String id,
                                                                @ParameterGroup(name = "Read timeout")
                                                                @Summary("If defined, it overwrites values in configuration.")
                                                                ReadTimeoutParams readTimeout) {
    // Traced on entry with the id and timeout only; this operation has no request header group.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Delete Job BulkV2 Operation", () -> ConnectorLoggerImpl.quickMap("id", id, "readTimeout", readTimeout));
    // The id goes to the service without any check here, and its result is returned as is.
    return connection.getBulkService().deleteJob(id, readTimeout);
  }

}
