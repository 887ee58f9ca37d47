/*
 * Returns the records of a Bulk API 2.0 job that failed to process, as a list of
 * JobFailedRecordResults wrapped in a Result. The operation traces the job ID and the read-timeout
 * group, then asks the connection's bulk service for the failures through checkJobFailureV2 and
 * returns that service's Result directly.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v2;

import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.ENTERING;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import java.util.List;
import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.bulk.JobFailedRecordResults;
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
 * Stateless apart from its static logger, with the connection and parameters supplied by the
 * runtime on each call.
 */
public class RetrieveJobFailedResultsBulkApiV2Operation {

  /**
   * Static, so a single logger serves every invocation of this operation.
   */
  private static final ConnectorLogger connectorLogger =
      ConnectorLoggerImpl.newInstance(RetrieveJobFailedResultsBulkApiV2Operation.class);

  /**
   * Return results for a job that had records fail to process correctly under Bulk API 2.0.
   *
   * @param id Job id
   * @return a list of Bulk V2 JobFailedRecordResults instances
   */
  @Throws(BulkOperationErrorTypeProvider.class)
  public Result<List<JobFailedRecordResults>, Map<String, String>> retrieveJobFailedResultsBulkV2(@Connection SalesforceConnection connection,
                                                                                                  @DisplayName("Job id") String id,
                                                                                                  @ParameterGroup(
                                                                                                      name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

    // Both values are placed into a map inside a lambda for the logger, so the map is not
    // assembled in this method.
    connectorLogger.trace(ENTERING, "Retrieve Job Failed Results BulkV2 Operation",
                          () -> quickMap("id", id,
                                         "readTimeout", readTimeout));

    // The service method used here is named checkJobFailureV2, not a name that mirrors this
    // operation's name, so search for that method when tracing how failed records are fetched. Its
    // Result is returned without changes.
    return connection.getBulkService().checkJobFailureV2(id, readTimeout);
  }
}
