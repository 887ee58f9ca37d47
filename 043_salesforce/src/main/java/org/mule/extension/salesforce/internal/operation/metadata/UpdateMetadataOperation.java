/*
 * Exposes a connector operation that updates existing Salesforce metadata components of one type.
 * It normalizes the optional request headers, records an entry trace of every input, and hands the
 * objects to the connection's metadata service. The method keeps no state of its own: the runtime
 * supplies the connection, the metadata type key and the content list through the parameter
 * annotations, and the service's result list is returned unchanged.
 */
package org.mule.extension.salesforce.internal.operation.metadata;

import java.util.List;
import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.metadata.MetadataResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.MetadataOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.metadata.MetadataResolver;
import org.mule.extension.salesforce.internal.metadata.util.enums.MetadataOperationType;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Class defining the method that are used by the UPDATE_METADATA Operation
 */
public class UpdateMetadataOperation {

  /**
   * One logger, created once per class and shared by every invocation of this operation; it is
   * used only for the entry trace below.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(UpdateMetadataOperation.class);

  /**
   * @return List of ({@link MetadataResult} instances. If the update was successful, each instance will contain the success status of the update operation. In the case of an error, the instance will contain the error details.
   */
  @Throws(MetadataOperationErrorTypeProvider.class)
  public List<MetadataResult> updateMetadata(@Connection SalesforceConnection connection,
                                             @MetadataKeyId(MetadataResolver.class) String type,
                                             @Content @DisplayName("Metadata Objects") @TypeResolver(MetadataResolver.class) List<Map<String, Object>> objects,
                                             @ParameterGroup(name = "Request Headers") RequestHeaders requestHeaders,
                                             @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

    // Headers are normalized first so that the trace and the service call see the same map. A
    // missing or empty header group becomes an empty map rather than null.
    final Map<String, Object> headers = OperationUtil.prepareHeaders(requestHeaders);

    // The trace payload is built inside a lambda handed to the logger. That includes a
    // logging-oriented serialization of the whole objects list, so the serialization is not
    // computed inline in the method body.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Update Metadata", () -> ConnectorLoggerImpl.quickMap(new Object[][] {
                                                                      {"type", type},
                                                                      {"objects", SalesforceUtils.serializeListOfMapsForLogging(objects)},
                                                                      {"requestHeaders", headers},
                                                                      {"readTimeout", readTimeout}}));

    // Update goes through the service's shared create/update method. Passing
    // MetadataOperationType.UPDATE is what selects the update behaviour, so changing this constant
    // would turn the operation into a different call against the same objects.
    return connection.getMetadataService().createUpdateMetadata(type, objects, MetadataOperationType.UPDATE, headers, readTimeout);
  }

}
