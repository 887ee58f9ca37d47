/*
 * Creates a streaming topic from a grouped request holding the topic name, its query and a
 * description. The request and read timeout are logged at trace level, and the request is unpacked
 * into separate arguments for the core service. The service's Result is returned.
 */
package org.mule.extension.salesforce.internal.operation.core;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.core.Result;
import org.mule.extension.salesforce.api.stream.PublishTopicRequest;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.CoreOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Core Publish Topic Operation
 */
public class PublishTopicOperation {

  /**
   * A static logger shared by all calls writes the entry trace.
   */
  private final static ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(PublishTopicOperation.class);

  /**
   * The three topic fields arrive as one parameter group named Information, not as separate
   * parameters. There is no request-headers group.
   */
  @Throws(CoreOperationErrorTypeProvider.class)
  public Result publishTopic(@Connection SalesforceConnection connection,
                             @ParameterGroup(name = "Information") PublishTopicRequest publishTopicRequest,
                             @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {
    // The request object is logged whole rather than field by field.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Publish Topic Operation",
                          () -> ConnectorLoggerImpl.quickMap("publishTopicRequest", publishTopicRequest,
                                                             "readTimeout", readTimeout));
    // The request is unpacked into topic name, query and description, in that order, because the
    // service takes them as separate values.
    return connection.getCoreService().publishTopic(publishTopicRequest.getTopicName(), publishTopicRequest.getQuery(),
                                                    publishTopicRequest.getDescription(), readTimeout);
  }

}
