/*
 * Runs a Salesforce SOSL text search across several object types and returns the matching records
 * as a single SearchResult, with no paging. The operation method builds the request headers,
 * writes a trace entry, and then hands the search string, parameters, headers and read timeout to
 * the connection's core service. Its @Query annotation uses NullQueryMetadataResolver for entities
 * and the base QueryTranslator, while SOSLMetadataResolver describes the native output. Errors are
 * typed through CoreOperationErrorTypeProvider on the class.
 */
package org.mule.extension.salesforce.internal.operation.core;

import static org.mule.extension.salesforce.internal.operation.util.OperationUtil.prepareHeaders;

import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.search.SearchResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.CoreOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.metadata.SOSLMetadataResolver;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.NullSafe;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.Query;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.annotation.param.display.Text;
import org.mule.runtime.extension.api.dsql.QueryTranslator;
import org.mule.runtime.extension.api.metadata.NullQueryMetadataResolver;

/**
 * Class representing {@link org.mule.runtime.extension.api.annotation.operation} related to the Search Operations.<b>
 */
@Throws(CoreOperationErrorTypeProvider.class)
public class SearchOperation {

  /**
   * One static logger is shared by every instance of this operation class and is tagged with this
   * class for its trace output.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(SearchOperation.class);

  /**
   * Searches for a specific string in multiple Salesforce objects and retrieves matching records.<br>
   *
   * @param connection the connection of Salesforce.
   * @param searchString the string to be found.
   * @param parameters the parameters to be used.
   * @param requestHeaders additional information of the request.
   * @param readTimeout the time before a timeout exception is thrown.
   * @return the result with the records found.
   */
  @Query(entityResolver = NullQueryMetadataResolver.class,
      nativeOutputResolver = SOSLMetadataResolver.class,
      translator = QueryTranslator.class)
  public SearchResult search(@Connection SalesforceConnection connection,

                             @Text @MetadataKeyId String searchString,

                             @Content(
                                 primary = true) @NullSafe @Optional Map<String, String> parameters,

                             @ParameterGroup(
                                 name = "Request Headers") RequestHeaders requestHeaders,

                             @ParameterGroup(
                                 name = "Read timeout") @Summary(
                                     "If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

    // This header map is used only for the trace entry. The service call below builds its own map
    // with a second prepareHeaders call.
    Map<String, Object> headers = OperationUtil.prepareHeaders(requestHeaders);
    // The search string, parameters, headers and timeout are passed as rows of key and value
    // pairs. The lambda means this array is only built when the logger calls it.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Search Operation",
                          () -> ConnectorLoggerImpl.quickMap(new Object[][] {{"searchString", searchString},
                                                             {"parameters", parameters},
                                                             {"headers", headers},
                                                             {"readTimeout", readTimeout}}));

    // Everything is forwarded to the core service in a single call, and its SearchResult is
    // returned unchanged. Because parameters is NullSafe and Optional, an omitted map reaches the
    // service empty rather than null. The readTimeout group overrides the timeout from the
    // configuration when it is set.
    return connection.getCoreService().search(searchString,
                                              parameters,
                                              prepareHeaders(requestHeaders),
                                              readTimeout);

  }

}
