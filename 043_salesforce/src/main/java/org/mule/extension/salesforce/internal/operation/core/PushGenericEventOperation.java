/*
 * Pushes a list of generic streaming events to one channel through the core service. It logs the
 * serialized events, the channel id and the read timeout. It then forwards them and returns one
 * PushEventResult list produced by the service.
 */
package org.mule.extension.salesforce.internal.operation.core;

import java.util.List;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.stream.GenericStreamingEvent;
import org.mule.extension.salesforce.api.stream.PushEventResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.CoreOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Core Push Generic Event Operation
 */
public class PushGenericEventOperation {

  /**
   * A static logger shared by every invocation records the entry trace.
   */
  private final static ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(PushGenericEventOperation.class);

  /**
   * The event list is the primary content. channelId is a plain required parameter with no
   * optional marker. There is no request-headers group.
   */
  @Throws(CoreOperationErrorTypeProvider.class)
  public List<PushEventResult> pushGenericEvent(@Connection SalesforceConnection connection,
                                                @Content(primary = true) List<GenericStreamingEvent> events,
                                                String channelId,
                                                @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {
    // Events are serialized for logging only inside the lambda, so that work is skipped when the
    // logger does not evaluate it.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Push Generic Event Operation",
                          () -> ConnectorLoggerImpl.quickMap("events", SalesforceUtils.serializeListOfObjectsForLogging(events),
                                                             "channelId", channelId, "readTimeout", readTimeout));
    // The events, channel id and timeout go to pushGenericEvent unchanged.
    return connection.getCoreService().pushGenericEvent(events, channelId, readTimeout);
  }

}
