package org.mule.extension.salesforce.internal.operation.core;

import static org.mule.extension.salesforce.internal.operation.util.OperationUtil.prepareHeaders;

import java.util.List;
import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.core.UpsertResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.CoreOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.metadata.SObjectMetadataResolver;
import org.mule.extension.salesforce.internal.metadata.provider.ExternalFieldNameValueProvider;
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
import org.mule.runtime.extension.api.annotation.values.OfValues;

/**
 * This class is responsible for creating a basic upsert operation.
 *
 */
public class UpsertOperation {

  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(UpdateOperation.class);

  /**
   * Creates or updates one or more new individual objects to your organization’s data based on the value of a specified field.
   *
   * @param connection the connection of Salesforce.
   * @param objectType the type of the Salesforce Object.
   * @param externalIdFieldName the specified External ID field used to determine's if the record is insert or update.
   * @param records The {@link Map} of the Salesforce Object with its fields and values.
   * @param requestHeaders additional information of the request.
   * @param readTimeout the time before a timeout exception is thrown.
   * @return the {@link UpsertResult} for each object updated.
   */
  @Throws(CoreOperationErrorTypeProvider.class)
  public BulkOperationResult<UpsertResult> upsert(@Connection SalesforceConnection connection,

                                                  @MetadataKeyId(SObjectMetadataResolver.class) String objectType,

                                                  @OfValues(
                                                      ExternalFieldNameValueProvider.class) String externalIdFieldName,

                                                  @Content(
                                                      primary = true) @TypeResolver(
                                                          SObjectMetadataResolver.class) List<Map<String, Object>> records,

                                                  @ParameterGroup(
                                                      name = "Request Headers") RequestHeaders requestHeaders,

                                                  @ParameterGroup(
                                                      name = "Read timeout") @Summary(
                                                          "If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

    // This map is used only for the trace entry. The upsert call builds its own with a second
    // prepareHeaders call.
    Map<String, Object> headers = OperationUtil.prepareHeaders(requestHeaders);
    // The external ID field is logged next to the records because it decides whether each record
    // is inserted or updated. Record serialization stays inside the lambda, so its cost is left to
    // the logger.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Upsert Operation",
                          () -> ConnectorLoggerImpl.quickMap(new Object[][] {{"objectType", objectType},
                                                             {"externalIdFieldName", externalIdFieldName},
                                                             {"records", SalesforceUtils
                                                                 .serializeListOfMapsForLogging(records)},
                                                             {"headers", headers},
                                                             {"readTimeout", readTimeout}}));

    // externalIdFieldName is offered from ExternalFieldNameValueProvider but is passed as a plain
    // string, so any value set directly in the flow reaches the service unchecked here. The
    // records' shape follows objectType through SObjectMetadataResolver. The result holds one
    // UpsertResult per record sent.
    return connection.getCoreService().upsert(objectType,
                                              externalIdFieldName,
                                              records,
                                              prepareHeaders(requestHeaders),
                                              readTimeout);
  }
}
