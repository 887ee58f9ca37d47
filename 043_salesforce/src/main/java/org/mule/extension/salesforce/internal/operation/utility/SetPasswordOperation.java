package org.mule.extension.salesforce.internal.operation.utility;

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
 * Provides access to utility (setPassword) Salesforce operation.
 *
 */
@Throws(UtilityOperationErrorTypeProvider.class)
public class SetPasswordOperation {

  /**
   * One logger is shared by every call of this operation.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(SetPasswordOperation.class);

  /**
   * Allows administrators to change a user's password to a specific value.
   *
   * @param userId ID of the user whose password is to be set
   * @param newPassword The value of the new password
   */
  public void setPassword(@Connection SalesforceConnection connection, String userId, String newPassword,
                          @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {
    // The new password is replaced by a fixed placeholder so it never reaches the trace log.
    // userId and readTimeout are logged as given.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Set Password Operation",
                          () -> ConnectorLoggerImpl.quickMap("userId", userId, "newPassword", "**not shown**", "readTimeout", readTimeout));
    // The call passes straight to the core service with no local checks. A readTimeout defined
    // here overrides the configured value.
    connection.getCoreService().setPassword(userId, newPassword, readTimeout);
  }

}
