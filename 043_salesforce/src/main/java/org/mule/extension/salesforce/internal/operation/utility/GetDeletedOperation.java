package org.mule.extension.salesforce.internal.operation.utility;

import java.time.LocalDateTime;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.utility.GetDeletedResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.UtilityOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.metadata.SObjectMetadataResolver;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Provides access to utility (getDeleted) Salesforce operation.
 *
 */
@Throws(UtilityOperationErrorTypeProvider.class)
public class GetDeletedOperation {

  /**
   * One logger is shared by every call of this operation.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(GetDeletedOperation.class);

  /**
   * Retrieves the list of individual objects that have been deleted within the given time span.
   *
   * @param objectType A string containing the name of the object whose metadata you want to retrieve, for example Account or MyCustom__c. See SObject.
   * @param startDate start time
   * @param endDate end time
   */
  public GetDeletedResult getDeleted(@Connection SalesforceConnection connection,
                                     @MetadataKeyId(SObjectMetadataResolver.class) String objectType, LocalDateTime startDate,
                                     LocalDateTime endDate,
                                     @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {
    // The Object[][] form of quickMap is used because there are four name/value pairs to log. The
    // map is built inside a lambda, so it is only built when the logger invokes it.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Get Deleted Operation",
                          () -> ConnectorLoggerImpl.quickMap(new Object[][] {{"objectType", objectType}, {"startDate", startDate},
                              {"endDate", endDate}, {"readTimeout", readTimeout}}));
    // startDate and endDate are passed on unchanged; this method does not check their order or
    // range. A readTimeout defined here overrides the configured value.
    return connection.getCoreService().getDeleted(objectType, startDate, endDate, readTimeout);
  }

}
