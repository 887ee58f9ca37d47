/*
 * Exposes a Bulk API v1 operation that streams one result set of a batch, chosen by the batch info
 * plus a result id, such as one from the list that queryResultList returns. After tracing its
 * inputs, it prepares the request headers through OperationUtil.prepareHeaders. It returns the
 * bulk service's InputStream unchanged, so reading and closing that stream is left to whoever
 * consumes the output.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v1;

import java.io.InputStream;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.bulk.BatchInfo;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.BulkOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Bulk API retrieve results operation.
 */
public class QueryResultStreamByIdOperation {

  /**
   * Static logger shared by all calls of this operation class.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(QueryResultStreamByIdOperation.class);

  /**
   * Returns the result to the specific batch pk and result id.
   *
   * @param connection   Connection used to perform the operation.
   * @param batchToRetrieve Batch object representing DTO.
   * @param resultId     Result id obtained from previous call.
   * @return Inputstream of results.
   */
  @Throws(BulkOperationErrorTypeProvider.class)
  @MediaType(value = "*/*", strict = false)
  public InputStream queryResultStreamById(@Connection SalesforceConnection connection,
                                           @Content(primary = true) @DisplayName("Batch info") BatchInfo batchToRetrieve,
                                           @Content @DisplayName("Result id") String resultId,
                                           @ParameterGroup(name = "Request Headers") RequestHeaders requestHeaders,
                                           @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

    // Batch info is the primary content parameter and resultId a second content parameter. Both
    // are traced with the headers and timeout as key-value rows built lazily inside the lambda.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Query Result Stream By Id", () -> ConnectorLoggerImpl.quickMap(new Object[][] {
                    {"batchInfo", batchToRetrieve},
                    {"resultId", resultId},
                    {"requestHeaders", requestHeaders},
                    {"readTimeout", readTimeout}}));

    // The stream comes straight from the service with no buffering or copying in this method.
    // resultId is forwarded without any check here, so an empty or unknown id is left to the
    // service.
    return connection.getBulkService().getQueryResultStream(batchToRetrieve, resultId, OperationUtil.prepareHeaders(requestHeaders), readTimeout);
  }

}
