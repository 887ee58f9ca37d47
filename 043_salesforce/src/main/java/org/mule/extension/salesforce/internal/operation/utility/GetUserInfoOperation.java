/*
 * Exposes a connector operation that returns details about the user of the current session. After
 * a trace-level entry log, the optional read timeout is forwarded to the core service, and its
 * GetUserInfoResult is returned as is.
 */
package org.mule.extension.salesforce.internal.operation.utility;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.utility.GetUserInfoResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.UtilityOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Provides access to utility (getUserInfo) Salesforce operation.
 *
 */
@Throws(UtilityOperationErrorTypeProvider.class)
public class GetUserInfoOperation {

  /**
   * A static logger is shared by all instances and is created once, when the class loads.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(GetUserInfoOperation.class);

  /**
   * Retrieves personal information for the user associated with the current session.
   *
   * @return Object with specific user data.
   */
  public GetUserInfoResult getUserInfo(@Connection SalesforceConnection connection,
                                       @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {
    // The read timeout is the only value logged because it is the operation's only argument apart
    // from the connection.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Get User Info Operation",
                          () -> ConnectorLoggerImpl.quickMap("readTimeout", readTimeout));
    // This step does nothing beyond delegation; failures from the core service surface under the
    // error types declared by UtilityOperationErrorTypeProvider.
    return connection.getCoreService().getUserInfo(readTimeout);
  }

}
