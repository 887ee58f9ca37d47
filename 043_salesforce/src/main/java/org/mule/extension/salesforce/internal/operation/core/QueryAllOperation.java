/*
 * Defines the query-all operation, which runs a SOQL query and yields its rows as field maps
 * through a paging provider. The method does no fetching itself. It converts the headers, logs the
 * inputs, and builds an SFPagingDelegate carrying the query, its parameters, the escape flag,
 * headers, timeout and a reference to CoreService::queryAll. The runtime then pages through that
 * provider with a SalesforceConnection, and @OnException routes failures to
 * PaginationExceptionHandler. The @Query annotation ties the operation to
 * SalesforceQueryTranslator for query translation, with SObjectMetadataResolver for entities and
 * NativeSOQLMetadataResolver for output. The class-level @Throws applies
 * CoreOperationErrorTypeProvider to every operation in the class.
 */
package org.mule.extension.salesforce.internal.operation.core;

import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.exception.service.handlers.PaginationExceptionHandler;
import org.mule.extension.salesforce.internal.error.provider.CoreOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.metadata.NativeSOQLMetadataResolver;
import org.mule.extension.salesforce.internal.metadata.SObjectMetadataResolver;
import org.mule.extension.salesforce.internal.metadata.query.SalesforceQueryTranslator;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.operation.util.SFPagingDelegate;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.CoreService;
import org.mule.runtime.extension.api.annotation.OnException;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.NullSafe;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.Query;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.annotation.param.display.Text;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;

/**
 * This class is a container for query all operations, every method in this class will be a
 * query operation in the connector.
 */
@Throws(CoreOperationErrorTypeProvider.class)
public class QueryAllOperation {

  /**
   * A static logger shared by all calls writes only the entry trace.
   */
  private final static ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(QueryAllOperation.class);

  /**
   * Runs a SOQL query through the query all service call, returning the results page by page.
   *
   * @param salesforceQuery The SOQL query.
   * @param parameters Query parameters.
   * @param escapeSpecialCharactersForParametersValue Whether special characters in the parameter values are escaped.
   * @param requestHeaders HTTP Headers for the request.
   * @param readTimeout If defined, it overwrites values in configuration.
   * @return Paging Delegate.
   */
  @Query(entityResolver = SObjectMetadataResolver.class, nativeOutputResolver = NativeSOQLMetadataResolver.class,
      translator = SalesforceQueryTranslator.class)
  @OnException(PaginationExceptionHandler.class)
  public PagingProvider<SalesforceConnection, Map<String, Object>> queryAll(@Text @MetadataKeyId String salesforceQuery,
                                                                            @Content(primary = true) @NullSafe @Optional Map<String, String> parameters,
                                                                            @Optional(defaultValue = "false") @DisplayName("Escape characters for parameters value") @Summary("This flag will escape special characters like single quote, backslash, etc for the parameters value.") boolean escapeSpecialCharactersForParametersValue,
                                                                            @ParameterGroup(name = "Request Headers") RequestHeaders requestHeaders,
                                                                            @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {
    // The headers are converted here so the trace entry can show the resulting map.
    Map<String, Object> headers = OperationUtil.prepareHeaders(requestHeaders);
    // The trace records parameters, headers and timeout, but not the query text itself. Because
    // parameters is marked NullSafe, it is logged as an empty map when no parameters are given.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Query All Operation",
                          () -> ConnectorLoggerImpl.quickMap("parameters", parameters,
                                                             "headers", headers,
                                                             "readTimeout", readTimeout));
    // Passing CoreService::queryAll as a method reference selects which service call the delegate
    // uses to fetch rows; QueryOperation builds the same delegate with CoreService::query instead.
    // The escape flag defaults to false, so parameter values are passed without escaping unless it
    // is enabled. The delegate receives its header map from a second prepareHeaders call, separate
    // from the logged headers variable.
    return new SFPagingDelegate(salesforceQuery, parameters,
                                escapeSpecialCharactersForParametersValue,
                                OperationUtil.prepareHeaders(requestHeaders),
                                readTimeout,
                                CoreService::queryAll);
  }


}
