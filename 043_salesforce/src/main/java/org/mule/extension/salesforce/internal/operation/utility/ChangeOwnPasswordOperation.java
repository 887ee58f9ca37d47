package org.mule.extension.salesforce.internal.operation.utility;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.UtilityOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Password;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Provides access to utility (changeOwnPassword) Salesforce operation.
 *
 */
@Throws(UtilityOperationErrorTypeProvider.class)
public class ChangeOwnPasswordOperation {

  /**
   * One logger is shared by every call of this operation.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(ChangeOwnPasswordOperation.class);

  /**
   * Changes the password of the currently logged-in user.
   *
   * @param oldPassword Represents the old password, which is replace by the new password.
   * @param newPassword Represents the new password, which is used to login to salesforce from now on.
   */
  @Throws(UtilityOperationErrorTypeProvider.class)
  public void changeOwnPassword(@Connection SalesforceConnection connection, @Password String oldPassword,
                                @Password String newPassword,
                                @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {
    // Both passwords are replaced by a fixed placeholder, so neither value reaches the trace log.
    // Only readTimeout is logged as given. The map is built inside a lambda, so it is only built
    // when the logger invokes it.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Change Own Password Operation",
                          () -> ConnectorLoggerImpl.quickMap("oldPassword", "**not shown**", "newPassword", "**not shown**", "readTimeout", readTimeout));
    // The call passes straight to the core service. A readTimeout defined here overrides the
    // configured value.
    connection.getCoreService().changeOwnPassword(oldPassword, newPassword, readTimeout);
  }
}
