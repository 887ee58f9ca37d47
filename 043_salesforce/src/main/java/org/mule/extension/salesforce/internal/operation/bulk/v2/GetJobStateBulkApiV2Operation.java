/*
 * Reports the current state of a Bulk API 2.0 ingest or query job, identified by its ID, as a Mule
 * operation. The method traces the ID and the read-timeout group, then returns the BulkJobState
 * Result that the connection's bulk service produces, without adding checks or transformations of
 * its own.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v2;

import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.ENTERING;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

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
 * Has no instance state, so each call depends only on the connection and parameters the runtime
 * supplies for that call.
 */
public class GetJobStateBulkApiV2Operation {

  /**
   * Shared by all invocations because it is static, and created once per class load.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(GetJobStateBulkApiV2Operation.class);

  /**
   * Get status on a bulk ingest or query job under Bulk API 2.0.
   *
   * @param id         The ingest or query job ID.
   * @return a Bulk V2 BulkJobState instance
   */
  @Throws(BulkOperationErrorTypeProvider.class)
  public Result<BulkJobState, Map<String, String>> getJobStateBulkApiV2(@Connection SalesforceConnection connection,
                                                                        @DisplayName("Job id") String id,
                                                                        @ParameterGroup(
                                                                            name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

    // The ID is traced exactly as received. Nothing here validates it, so a blank or malformed ID
    // is passed on to the bulk service and any failure comes from there.
    connectorLogger.trace(ENTERING, "Get Job State BulkV2 Operation",
                          () -> quickMap("id", id,
                                         "readTimeout", readTimeout));
    // The Result, including its Map<String, String> attributes, is returned exactly as the bulk
    // service builds it, with no wrapping here.
    return connection.getBulkService().getBulkV2State(id, readTimeout);
  }
}
