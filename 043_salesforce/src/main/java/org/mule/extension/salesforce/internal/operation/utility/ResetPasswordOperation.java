/*
 * Exposes a connector operation that resets a user's password. It logs entry with the user id and
 * read timeout, then passes both to the core service and returns its ResetPasswordResult to the
 * flow.
 */
package org.mule.extension.salesforce.internal.operation.utility;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.utility.ResetPasswordResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.UtilityOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Provides access to utility (resetPassword) Salesforce operation.
 *
 */
@Throws(UtilityOperationErrorTypeProvider.class)
public class ResetPasswordOperation {

  /**
   * A static logger is shared across instances and is created once, at class load.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(ResetPasswordOperation.class);

  /**
   * Resets a user password.
   *
   * @param userId ID of the user whose password is reset (optional)
   */
  public ResetPasswordResult resetPassword(@Connection SalesforceConnection connection, @Optional String userId,
                                           @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {
    // The userId is logged as given rather than masked, and the map is built lazily inside the
    // lambda.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Reset Password Operation",
                          () -> ConnectorLoggerImpl.quickMap("userId", userId, "readTimeout", readTimeout));
    // The userId is forwarded unchanged, so it is null when the optional parameter is omitted; the
    // core service decides how a null id is treated.
    return connection.getCoreService().resetPassword(userId, readTimeout);
  }

}
