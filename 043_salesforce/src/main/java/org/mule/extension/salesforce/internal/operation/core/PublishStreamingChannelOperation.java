/*
 * Creates a streaming channel through the core service. It takes a channel name, an optional owner
 * id and an optional description along with the read timeout. It logs these at trace level and
 * forwards them to the service in the same order, returning the single Result. Unlike the other
 * core operations, it has no request-headers group.
 */
package org.mule.extension.salesforce.internal.operation.core;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.core.Result;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.CoreOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Core Publish Streaming Channel Operation
 */
public class PublishStreamingChannelOperation {

  /**
   * A static logger shared by every call is used for the entry trace.
   */
  private final static ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(PublishStreamingChannelOperation.class);

  /**
   * channelName is required. ownerId and description are optional with no default, so they may
   * arrive as null and are forwarded that way. The read timeout replaces the configured value only
   * when set.
   */
  @Throws(CoreOperationErrorTypeProvider.class)
  public Result publishStreamingChannel(@Connection SalesforceConnection connection,
                                        @DisplayName("Channel name") String channelName,
                                        @Optional String ownerId,
                                        @Optional String description,
                                        @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {
    // Each inner array is one key/value pair for the trace entry, and the lambda defers building
    // it until the logger asks.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Publish Streaming Channel Operation",
                          () -> ConnectorLoggerImpl.quickMap(
                                                           new Object[][] {{"channelName", channelName}, {"ownerId", ownerId},
                                                               {"description", description},
                                                               {"readTimeout", readTimeout}}));
    // The arguments go to publishStreamingChannel in the order they were received.
    return connection.getCoreService().publishStreamingChannel(channelName, ownerId, description, readTimeout);
  }

}
