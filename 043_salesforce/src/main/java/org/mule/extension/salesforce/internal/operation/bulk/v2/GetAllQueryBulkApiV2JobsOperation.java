/*
 * Lists the query jobs submitted through Bulk API 2.0, each with its status metrics, as a Mule
 * operation. The runtime injects a SalesforceConnection and fills the optional parameters: PK
 * chunking defaults to true, concurrency mode defaults to Parallel, and jobType stays null when
 * the user leaves it unset. The method traces its inputs and then passes all four values unchanged
 * to the connection's bulk service. That service builds the request and the Result, and the Result
 * is returned as is. Failures are reported through the error types declared by
 * BulkOperationErrorTypeProvider in @Throws.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v2;

import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.ENTERING;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import java.util.List;
import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.bulk.ConcurrencyMode;
import org.mule.extension.salesforce.api.bulk.JobTypeEnum;
import org.mule.extension.salesforce.api.bulk.QueryJobsInfoResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.BulkOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * Holds no instance fields, so every value an invocation needs arrives as a method parameter and
 * concurrent invocations share nothing but the static logger.
 */
public class GetAllQueryBulkApiV2JobsOperation {

  /**
   * Static, so one logger is created when the class loads and every invocation of the operation
   * writes through it.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(GetAllQueryBulkApiV2JobsOperation.class);

  /**
   * Gets a list of all submitted query jobs in Bulk API 2.0, containing status metrics.
   *
   * @param isPkChunkingEnabled When enabled, PK chunking splits query result sets into chunks based on the record count, forming a
   *                            query job for each chunk. When disabled, PK chunking doesn't split query result sets into chunks.
   * @return a list of Bulk V2 QueryJobsInfoResult instances describing the submitted query jobs in Bulk API 2.0
   */
  @Throws(BulkOperationErrorTypeProvider.class)
  public Result<List<QueryJobsInfoResult>, Map<String, String>> getAllQueryJobsBulkApiV2(@Connection SalesforceConnection connection,
                                                                                         @DisplayName("Pk Chunking") @Summary("If true, will enable automatic primary key chunking for a bulk query job") @Optional(
                                                                                             defaultValue = "true") boolean isPkChunkingEnabled,
                                                                                         @Optional JobTypeEnum jobType,
                                                                                         @Optional(
                                                                                             defaultValue = "Parallel") ConcurrencyMode concurrencyMode,
                                                                                         @ParameterGroup(
                                                                                             name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

    // Traces entry with every parameter, including the read-timeout group. The two-column Object
    // array is handed over inside a lambda, so building the map is left to the logger rather than
    // done up front on each call. The primitive boolean is boxed when it is placed in the array.
    connectorLogger.trace(ENTERING, "Get All Query Jobs BulkV2 Operation",
                          () -> quickMap(new Object[][] {{"jobType", jobType},
                              {"concurrencyMode", concurrencyMode},
                              {"pkCunking", isPkChunkingEnabled},
                              {"readTimeout", readTimeout}}));

    // Arguments go to the bulk service in the order it declares them. A null jobType is passed
    // through untouched, and the readTimeout group, according to its summary, overrides the
    // configured timeout only for this call and only when it is defined.
    return connection.getBulkService().getAllQueryJobs(isPkChunkingEnabled, jobType, concurrencyMode, readTimeout);
  }
}
