/*
 * Exposes a connector operation that merges several groups of records in one request. It logs the
 * incoming merge records, request headers and read timeout at trace level. It then converts the
 * request headers into a map and passes the records, that map and the timeout to the connection's
 * core service, returning the service's list of merge results unchanged.
 */
package org.mule.extension.salesforce.internal.operation.core;

import java.util.List;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.core.MergeResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.CoreOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.param.MergeRecord;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Core Merge Multiple Operation
 */
public class MergeMultipleOperation {

  /**
   * One static logger is shared by every invocation of this operation class and is used only for
   * the entry trace.
   */
  private final static ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(MergeMultipleOperation.class);

  /**
   * Failures surface under the error types supplied by CoreOperationErrorTypeProvider. The merge
   * record list is the primary content. The read-timeout group replaces the configured timeout
   * only when it is set.
   */
  @Throws(CoreOperationErrorTypeProvider.class)
  public List<MergeResult> mergeMultiple(@Connection SalesforceConnection connection,
                                         @Content(primary = true) @DisplayName("List of Merge Records") List<MergeRecord> mergeRecords,
                                         @ParameterGroup(name = "Request Headers") RequestHeaders requestHeaders,
                                         @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {
    // The entry map is built inside a lambda, so the merge records are serialized for logging only
    // if the logger evaluates it. The key "ids" holds the serialized merge records, not bare ids.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Merge Multiple Operation",
                          () -> ConnectorLoggerImpl.quickMap("ids", SalesforceUtils.serializeListOfObjectsForLogging(mergeRecords),
                                                             "requestHeaders", requestHeaders, "readTimeout", readTimeout));
    // Headers are converted inline on the way to the service, and the result list is returned as
    // the service produced it.
    return connection.getCoreService().multipleMerge(mergeRecords, OperationUtil.prepareHeaders(requestHeaders), readTimeout);
  }

}
