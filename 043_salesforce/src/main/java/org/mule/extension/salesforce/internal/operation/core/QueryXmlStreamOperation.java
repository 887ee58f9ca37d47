/*
 * Exposes a Salesforce SOQL query as a Mule streaming operation whose results come back page by
 * page as strings rather than as one list. The single operation method builds the request headers,
 * writes a trace entry, and returns a QueryPagingProvider. That provider wraps an SFPagingDelegate
 * holding the query text, its parameters, the escape flag, the headers, the read timeout and
 * CoreService::query as the call used to fetch results. The method takes no connection parameter.
 * The Mule runtime supplies a SalesforceConnection to the returned PagingProvider when it asks for
 * pages, so the query is run through the provider and not inside this method.
 */
package org.mule.extension.salesforce.internal.operation.core;

import static org.mule.extension.salesforce.internal.operation.util.OperationUtil.prepareHeaders;

import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.exception.service.handlers.PaginationExceptionHandler;
import org.mule.extension.salesforce.internal.error.provider.CoreOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.metadata.NativeSOQLMetadataResolver;
import org.mule.extension.salesforce.internal.metadata.SObjectQueryableMetadataResolver;
import org.mule.extension.salesforce.internal.metadata.query.SalesforceQueryTranslator;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.operation.util.QueryPagingProvider;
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
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;

/**
 * This class represents an extension operation
 */
@Throws(CoreOperationErrorTypeProvider.class)
public class QueryXmlStreamOperation {

  /**
   * One static logger is shared by every instance of this operation class and is tagged with this
   * class for its trace output.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(QueryXmlStreamOperation.class);

  /**
   * Runs a SOQL query and pages through the results, each page returned as a string.
   */
  @Query(entityResolver = SObjectQueryableMetadataResolver.class,
      nativeOutputResolver = NativeSOQLMetadataResolver.class,
      translator = SalesforceQueryTranslator.class)
  @OnException(PaginationExceptionHandler.class)
  public PagingProvider<SalesforceConnection, Result<String, Void>> queryXmlStream(
                                                                                   @Text @MetadataKeyId String salesforceQuery,
                                                                                   @Content(
                                                                                       primary = true) @NullSafe @Optional Map<String, String> parameters,
                                                                                   @Optional(
                                                                                       defaultValue = "false") @DisplayName(
                                                                                           "Escape characters for parameters value") @Summary(
                                                                                               "This flag will escape special characters like single quote, backslash, etc for the parameters value.") boolean escapeSpecialCharactersForParametersValue,
                                                                                   @ParameterGroup(
                                                                                       name = "Request Headers") RequestHeaders requestHeaders,
                                                                                   @ParameterGroup(
                                                                                       name = "Read timeout") @Summary(
                                                                                           "If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

    // This header map is built only for the trace entry below. The paging delegate gets its own
    // map from a separate prepareHeaders call, so changing this variable does not change what the
    // delegate sends.
    Map<String, Object> headers = OperationUtil.prepareHeaders(requestHeaders);
    // The map is passed as a lambda, so it is only built when the logger calls it. The query text
    // itself is not among the logged values; only the parameters, headers and timeout are.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Query Operation",
                          () -> ConnectorLoggerImpl.quickMap("parameters", parameters,
                                                             "headers", headers,
                                                             "readTimeout", readTimeout));

    // The provider is built from the query text, the parameter map (NullSafe, so an omitted map
    // arrives empty rather than null), the escape flag (default false), the headers and the
    // timeout. CoreService::query is passed as a method reference, so the delegate chooses when
    // each page is fetched. Errors raised while paging go to PaginationExceptionHandler, as set by
    // @OnException on the method.
    return new QueryPagingProvider(
                                   new SFPagingDelegate(salesforceQuery,
                                                        parameters,
                                                        escapeSpecialCharactersForParametersValue,
                                                        prepareHeaders(requestHeaders),
                                                        readTimeout,
                                                        CoreService::query));
  }
}
