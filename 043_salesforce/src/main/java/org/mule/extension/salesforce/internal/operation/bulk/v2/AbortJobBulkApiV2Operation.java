/*
 * Exposes a Bulk API v2 operation that aborts an existing ingest job by its id. It traces the id
 * and read timeout, then returns the bulk service's result as is: the job state as output and a
 * string map as attributes.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v2;

import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.bulk.BulkJobState;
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
 * Operation to abort an existing Bulk API v2 job
 */
public class AbortJobBulkApiV2Operation {

  /**
   * Static logger, created once per class and shared by all calls.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(AbortJobBulkApiV2Operation.class);

  /**
   * Failures are reported through the bulk operation error types declared here. Unlike the create
   * operations, this one takes no request header group.
   */
  @Throws(BulkOperationErrorTypeProvider.class)
  public Result<BulkJobState, Map<String, String>> abortJobBulkApiV2(@Connection SalesforceConnection connection,
                                                                     @DisplayName("Job id") String id,
                                                                     @ParameterGroup(name = "Read timeout")
                                                                     @Summary("If defined, it overwrites values in configuration.")
                                                                     ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Abort Job BulkV2 Operation", () -> ConnectorLoggerImpl.quickMap("id", id, "readTimeout", readTimeout));
    // The id is forwarded without any check in this method, so validation of an empty or unknown
    // id is up to the service.
    return connection.getBulkService().abortJobV2(id, readTimeout);
  }

}
