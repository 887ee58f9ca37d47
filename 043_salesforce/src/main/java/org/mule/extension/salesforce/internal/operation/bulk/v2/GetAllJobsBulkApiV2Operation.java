/*
 * Exposes a Bulk API v2 operation that lists existing bulk jobs. It passes a concurrency mode and
 * a primary key chunking flag to the service's getAllJobsV2 and returns a list of BulkJobV2Result
 * with a string map of attributes. No job id or request headers are involved; the method only
 * traces its three inputs and returns the service result unchanged.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v2;

import java.util.List;
import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.bulk.BulkJobV2Result;
import org.mule.extension.salesforce.api.bulk.ConcurrencyMode;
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
 * Operation to get all existing Bulk API jobs
 */
public class GetAllJobsBulkApiV2Operation {

  /**
   * Static logger shared by all calls of this operation.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(GetAllJobsBulkApiV2Operation.class);

  /**
   * concurrencyMode defaults to Parallel and the chunking flag to false. Because the flag is a
   * primitive boolean it can never be null, so the service always receives an explicit true or
   * false. Its summary describes the flag as enabling automatic primary key chunking for a bulk
   * query job.
   */
  @Throws(BulkOperationErrorTypeProvider.class)
  public Result<List<BulkJobV2Result>, Map<String, String>> getAllJobsBulkApiV2(@Connection SalesforceConnection connection,
                                                                                @Optional(defaultValue = "Parallel") ConcurrencyMode concurrencyMode,
                                                                                @DisplayName("Pk Chunking") @Summary("If true, will enable automatic primary key chunking for a bulk query job")
                                                                                @Optional(defaultValue = "false") boolean isPkChunkingEnabled,
                                                                                @ParameterGroup(name = "Read timeout")
                                                                                @Summary("If defined, it overwrites values in configuration.")
                                                                                ReadTimeoutParams readTimeout) {
    // The chunking flag is traced under the key pkChunking rather than its parameter name, so
    // trace output must be searched by that key.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Get All Jobs BulkV2 Operation", () -> ConnectorLoggerImpl.quickMap("concurrencyMode", concurrencyMode,
                                                                                     "pkChunking", isPkChunkingEnabled,
                                                                                     "readTimeout", readTimeout));
    // Both settings and the timeout pass through unchanged; how they affect the listing is decided
    // by getAllJobsV2.
    return connection.getBulkService().getAllJobsV2(concurrencyMode, isPkChunkingEnabled, readTimeout);
  }

}
