package org.mule.extension.salesforce.internal.operation.core;

import static org.mule.extension.salesforce.internal.operation.util.OperationUtil.prepareHeaders;

import java.util.List;
import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.core.RetrieveRequest;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.CoreOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.metadata.SObjectMetadataResolver;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Class representing {@link org.mule.runtime.extension.api.annotation.operation} related to the Retrieve Operations.<b>
 */
public class RetrieveOperation {

  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(QueryOperation.class);

  /**
   * Retrieves one or more records based on the specified IDs.
   *
   * @param connection the connection of Salesforce.
   * @param type the type of the object.
   * @param retrieveRequest the ids and the fields of the Salesforce Object.
   * @param requestHeaders additional information of the request.
   * @param readTimeout the time before a timeout exception is thrown.
   * @return list with an entry with a {@link Map} for each record retrieved.
   */
  @Throws(CoreOperationErrorTypeProvider.class)
  @OutputResolver(output = SObjectMetadataResolver.class)
  public List<Map<String, Object>> retrieve(@Connection SalesforceConnection connection,

                                            @MetadataKeyId(SObjectMetadataResolver.class) String type,

                                            @Content(primary = true) RetrieveRequest retrieveRequest,

                                            @ParameterGroup(
                                                name = "Request Headers") RequestHeaders requestHeaders,

                                            @ParameterGroup(
                                                name = "Read timeout") @Summary(
                                                    "If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

    // This map is used only for the trace entry. The service call below builds its own map with a
    // second prepareHeaders call.
    Map<String, Object> headers = OperationUtil.prepareHeaders(requestHeaders);
    // Each row of the array is a key followed by its value. The lambda leaves building the map to
    // the logger, so an unused trace entry costs nothing here.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Retrieve Operation",
                          () -> ConnectorLoggerImpl.quickMap(new Object[][] {{"type", type},
                                                             {"retrieveRequest", retrieveRequest},
                                                             {"headers", headers},
                                                             {"readTimeout", readTimeout}}));

    // retrieveRequest is required content without @Optional. Its ids and fields are read directly,
    // so a null request fails here before any call to Salesforce. The type key also drives the
    // output shape through SObjectMetadataResolver, so the map keys of each record follow that
    // type.
    return connection.getCoreService().retrieve(type,
                                                retrieveRequest.getIds(),
                                                retrieveRequest.getFields(),
                                                prepareHeaders(requestHeaders),
                                                readTimeout);
  }

}
