/*
 * Exposes a Bulk API v1 operation that asks the connection's bulk service for the list of result
 * ids of one batch and returns that list to the flow. The method traces its inputs at trace level.
 * It converts the request header group with OperationUtil.prepareHeaders. It then hands the batch,
 * the optional content type, the headers and the read timeout straight to the service, which does
 * all remaining work beyond the declared error types.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v1;

import java.util.List;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.bulk.BatchInfo;
import org.mule.extension.salesforce.api.bulk.ContentType;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.BulkOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.metadata.QueryResultListMetadataResolver;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Bulk API retrieve results operation.
 */
public class QueryResultListOperation {

  /**
   * One logger shared by every call of this operation; being static and final, it is created once
   * when the class loads.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(QueryResultListOperation.class);

  /**
   * Returns the result list to the batch pk.
   *
   * @param connection   Connection used to perform the operation.
   * @param batchToRetrieve Batch object representing DTO.
   * @param contentType  The content type of the response
   * @return List of results ids.
   */
  @Throws(BulkOperationErrorTypeProvider.class)
  @MediaType(value = "*/*", strict = false)
  @OutputResolver(output = QueryResultListMetadataResolver.class)
  public List<String> queryResultList(@Connection SalesforceConnection connection,
                                      @Content(primary = true) @DisplayName("Batch info") BatchInfo batchToRetrieve,
                                      @Optional @DisplayName("Content type") ContentType contentType,
                                      @ParameterGroup(name = "Request Headers") RequestHeaders requestHeaders,
                                      @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {
    // Inputs are traced on entry. The key-value map is built inside a lambda, so building it is
    // left to the logger rather than done eagerly on every call.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Query Result Stream Operation", () -> ConnectorLoggerImpl.quickMap("batchToRetrieve", batchToRetrieve,
                                                                                    "requestHeaders", requestHeaders,
                                                                                    "readTimeout", readTimeout));

    // contentType is optional with no default, so it may be null when it reaches the service. The
    // returned list holds the result ids that the by-id stream operation takes as its resultId.
    // The read timeout group is passed as is and, per its summary, replaces the configured value
    // when set.
    return connection.getBulkService().getQueryResultList(batchToRetrieve, contentType, OperationUtil.prepareHeaders(requestHeaders), readTimeout);
  }
}
