/*
 * Publishes one or more platform event messages of a named event type through the core service.
 * The event name is a metadata key for PlatformEventMetadataResolver, which also types each
 * message map. The method prepares the request headers, logs the inputs together with the
 * connection and a masked session id, and then forwards the name, messages, headers and read
 * timeout to the service. It returns the service's list of results.
 */
package org.mule.extension.salesforce.internal.operation.core;

import java.util.List;
import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.helpers.logger.MapBuilder;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.core.Result;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.CoreOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.metadata.PlatformEventMetadataResolver;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Core Publish event message operation
 */
public class PublishPlatformEventMessageOperation {

  /**
   * A static logger shared by all invocations records only the entry trace.
   */
  private final static ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(PublishPlatformEventMessageOperation.class);

  /**
   * The message list is the primary content, and each map in it is one event message whose fields
   * come from the chosen platform event. The read timeout overrides configuration only when
   * defined.
   */
  @Throws({CoreOperationErrorTypeProvider.class})
  public List<Result> publishPlatformEventMessage(@Connection SalesforceConnection connection,
                                                  @DisplayName("Platform Event name") @MetadataKeyId(PlatformEventMetadataResolver.class) String platformEventName,
                                                  @DisplayName("Platform Event Message") @Content(primary = true) @TypeResolver(PlatformEventMetadataResolver.class) List<Map<String, Object>> platformEventMessages,
                                                  @ParameterGroup(name = "Request Headers") RequestHeaders requestHeaders,
                                                  @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {
    // This map is prepared here so the trace entry shows the converted headers.
    Map<String, Object> headers = OperationUtil.prepareHeaders(requestHeaders);

    // MapBuilder gathers the entries in order. Messages are serialized with
    // serializeListOfMapsForLogging. The connection object itself is also logged, and its session
    // id is passed through maskSessionId before logging. Because the builder runs inside the
    // lambda, getSessionId is called only when the logger evaluates it.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Publish Platform Event Message Operation",
                          () -> new MapBuilder()
                              .withEntry("platformEventName", platformEventName)
                              .withEntry("platformEventMessages", SalesforceUtils.serializeListOfMapsForLogging(platformEventMessages))
                              .withEntry("headers", headers)
                              .withEntry("readTimeout", readTimeout)
                              .withEntry("connection", connection)
                              .withEntry("sessionId", SalesforceUtils.maskSessionId(connection.getSessionId()))
                              .build());
    // The service receives a header map from a fresh prepareHeaders call, and its list of results
    // is returned as is.
    return connection.getCoreService().publishPlatformEventMessages(platformEventName, platformEventMessages,
                                                                    OperationUtil.prepareHeaders(requestHeaders), readTimeout);
  }
}
