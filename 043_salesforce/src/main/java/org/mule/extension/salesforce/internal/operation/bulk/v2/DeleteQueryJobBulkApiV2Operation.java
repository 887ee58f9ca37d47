/*
 * Exposes a Bulk API v2 operation that deletes a query job by its id. It traces the id and read
 * timeout, calls deleteQueryJob on the bulk service, and returns nothing to the flow. The
 * ingest-job delete, by contrast, returns a text result with attributes.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v2;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.BulkOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Operation to delete a query job with Bulk API v2
 */
public class DeleteQueryJobBulkApiV2Operation {

  /**
   * Static logger shared by all calls of this operation.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(DeleteQueryJobBulkApiV2Operation.class);

  /**
   * No display name is set on id, so it shows under its parameter name. The read timeout group
   * overrides the configured timeout when filled in.
   */
  @Throws(BulkOperationErrorTypeProvider.class)
  @MediaType("text/plain")
  public void deleteQueryJobBulkApiV2(@Connection SalesforceConnection connection,
                                      String id,
                                      @ParameterGroup(name = "Read timeout")
                                      @Summary("If defined, it overwrites values in configuration.")
                                      ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Delete Query Job BulkV2 Operation", () -> ConnectorLoggerImpl.quickMap("id", id, "readTimeout", readTimeout));
    // The operation ends once this call returns; nothing from the service call is handed back to
    // the flow.
    connection.getBulkService().deleteQueryJob(id, readTimeout);
  }

}
