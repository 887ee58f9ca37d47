/*
 * Exposes a connector operation that asks Salesforce for its current server time. It logs entry at
 * trace level, then forwards the optional read timeout group to the connection's core service and
 * returns that service's timestamp.
 */
package org.mule.extension.salesforce.internal.operation.utility;

import java.time.LocalDateTime;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.UtilityOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Provides access to utility (getServerTimestamp) Salesforce operation.
 *
 */
@Throws(UtilityOperationErrorTypeProvider.class)
public class GetServerTimestampOperation {

  /**
   * A single static logger serves every instance of this operation and is created once, when the
   * class loads.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(GetServerTimestampOperation.class);

  /**
   * Retrieves the current system timestamp from the Salesforce server.
   *
   * @return Timestamp for the server.
   */
  public LocalDateTime getServerTimestamp(@Connection SalesforceConnection connection,
                                          @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {
    // The parameter map is supplied through a lambda, so it is built only if the logger invokes
    // it.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Get Server Timestamp Operation",
                          () -> ConnectorLoggerImpl.quickMap("readTimeout", readTimeout));
    // The LocalDateTime comes straight from the core service without conversion, and any exception
    // it throws propagates unchanged to the caller.
    return connection.getCoreService().getServerTimestamp(readTimeout);
  }

}
