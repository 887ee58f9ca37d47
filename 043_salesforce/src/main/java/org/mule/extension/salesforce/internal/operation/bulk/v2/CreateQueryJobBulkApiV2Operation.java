/*
 * Exposes a Bulk API v2 operation that creates a query job from a query string and returns the
 * service's QueryJobState with a string map of attributes. Unlike the ingest job, no record stream
 * is sent. The query text, operation, column delimiter and line ending go as separate arguments to
 * createQueryJob, together with headers prepared by OperationUtil.prepareHeaders and the read
 * timeout.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v2;

import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.bulk.QueryJobOperationEnum;
import org.mule.extension.salesforce.api.bulk.QueryJobState;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.BulkOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * Operation to create a new query job with Bulk API v2
 */
public class CreateQueryJobBulkApiV2Operation {

  /**
   * Static logger shared by all calls of this operation.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(CreateQueryJobBulkApiV2Operation.class);

  /**
   * All three job settings are optional with defaults, so a flow that gives only a query gets
   * operation QUERY, delimiter COMMA and line ending CRLF. The ingest job, by contrast, defaults
   * its line ending to LF, so a change to either default should be weighed against the other.
   */
  @Throws(BulkOperationErrorTypeProvider.class)
  public Result<QueryJobState, Map<String, String>> createQueryJobBulkApiV2(@Connection SalesforceConnection connection,
                                                                            String query,
                                                                            @Optional(defaultValue = "QUERY") QueryJobOperationEnum operation,
                                                                            @Optional(defaultValue = "COMMA") String columnDelimiter,
                                                                            @Optional(defaultValue = "CRLF") String lineEnding,
                                                                            @ParameterGroup(name = "Request Headers")
                                                                            RequestHeaders requestHeaders,
                                                                            @ParameterGroup(name = "Read timeout")
                                                                            @Summary("If defined, it overwrites values in configuration.")
                                                                            ReadTimeoutParams readTimeout) {
    // The query string is traced in full along with the other inputs; the map is built inside a
    // lambda handed to the logger.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Create Query Job BulkV2 Operation", () -> ConnectorLoggerImpl.quickMap(new Object[][] {
                                                                                        {"query", query},
                                                                                        {"operation", operation},
                                                                                        {"columnDelimiter", columnDelimiter},
                                                                                        {"lineEnding", lineEnding},
                                                                                        {"requestHeaders", requestHeaders},
                                                                                        {"readTimeout", readTimeout}}));
    // The query is forwarded unchanged, with no parsing or validation in this method, so an empty
    // or malformed query reaches the service as is.
    return connection.getBulkService().createQueryJob(query, operation, columnDelimiter, lineEnding,
                                                      OperationUtil.prepareHeaders(requestHeaders), readTimeout);
  }

}
