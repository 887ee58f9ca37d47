package org.mule.extension.salesforce.internal.operation.core;

import static org.mule.extension.salesforce.internal.operation.util.OperationUtil.prepareHeaders;

import java.util.List;
import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.core.Result;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.CoreOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.metadata.SObjectMetadataResolver;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.api.bulk.BulkOperationResult;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * This class is responsible for creating a basic update operation.
 *
 */
public class UpdateOperation {

  /**
   * Shared by every call of the operation; it holds no per-request state.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(UpdateOperation.class);

  /**
   * Update one or more new individual objects to your organization’s data.<br>
   *
   * @param connection the connection of Salesforce.
   * @param type the type of the object.
   * @param records The {@link Map} of the Salesforce Object with its fields and values.
   * @param requestHeaders additional information of the request.
   * @param readTimeout the time before a timeout exception is thrown.
   * @return the {@link Result} for each object updated.
   */
  @Throws(CoreOperationErrorTypeProvider.class)
  public BulkOperationResult<Result> update(@Connection SalesforceConnection connection,

                                            @MetadataKeyId(SObjectMetadataResolver.class) String type,

                                            @Content(
                                                primary = true) @TypeResolver(SObjectMetadataResolver.class) List<Map<String, Object>> records,

                                            @ParameterGroup(
                                                name = "Request Headers") RequestHeaders requestHeaders,

                                            @ParameterGroup(
                                                name = "Read timeout") @Summary(
                                                    "If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

    // This map is used only for the trace entry. The update call builds its own with a second
    // prepareHeaders call.
    Map<String, Object> headers = OperationUtil.prepareHeaders(requestHeaders);
    // The records are serialized inside the lambda, so a large list is only turned into log text
    // if the logger builds the entry.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Update Operation",
                          () -> ConnectorLoggerImpl.quickMap(new Object[][] {{"type", type},
                                                             {"records", SalesforceUtils.serializeListOfMapsForLogging(records)},
                                                             {"headers", headers},
                                                             {"readTimeout", readTimeout}}));

    // The records go to the service unchanged, and their shape is described by the type chosen as
    // metadata key. The bulk result carries one Result per record sent, so callers can tell which
    // records were updated and which failed.
    return connection.getCoreService().update(type,
                                              records,
                                              prepareHeaders(requestHeaders),
                                              readTimeout);
  }
}
