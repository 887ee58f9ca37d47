/*
 * Fetches the status information of a single Bulk API 2.0 query job by ID and returns it as a
 * QueryJobInfo Result. The operation traces its inputs and then delegates to the connection's bulk
 * service, so the request, the parsing of the response and the error mapping all happen in that
 * service.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v2;

import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.ENTERING;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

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
 * Without instance fields the operation is stateless, and everything it uses is injected per call.
 */
public class GetQueryJobInfoBulkApiV2Operation {

  /**
   * Static logger, created once and used by every call to this operation.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(GetQueryJobInfoBulkApiV2Operation.class);

  /**
   * Get the job status for the specified ID
   *
   * @return a Bulk V2 QueryJobInfo instance containing status information of the job
   */
  @Throws(BulkOperationErrorTypeProvider.class)
  public Result<QueryJobInfo, Map<String, String>> getQueryJobInfoBulkApiV2(@Connection SalesforceConnection connection,
                                                                            String id,
                                                                            @ParameterGroup(
                                                                                name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {
    // Unlike the sibling job operations, id has no @DisplayName annotation, so the label shown to
    // users comes from the parameter name itself. The map of values is built inside a lambda
    // handed to the logger.
    connectorLogger.trace(ENTERING, "Get Query Job Info BulkV2 Operation",
                          () -> quickMap("id", id,
                                         "readTimeout", readTimeout));
    // The read-timeout group goes to the service together with the ID, and according to its
    // summary it replaces the configured timeout when it is defined.
    return connection.getBulkService().getQueryJobInfo(id, readTimeout);
  }
}
