/*
 * Exposes a merge operation for records of one object type. The caller supplies the ids of the
 * records to merge, the object type chosen as a metadata key, and a master record given as a field
 * map. The method converts the request headers into a map, logs every input at trace level, and
 * then delegates to the core service's merge, returning its single MergeResult. The type value is
 * also the key SObjectMetadataResolver uses to describe the fields expected in the master record
 * map.
 */
package org.mule.extension.salesforce.internal.operation.core;

import java.util.List;
import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.core.MergeResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.CoreOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.metadata.SObjectMetadataResolver;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Core Merge Operation
 */
public class MergeOperation {

  /**
   * One static logger is shared by all calls and writes only the entry trace of this operation.
   */
  private final static ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(MergeOperation.class);

  /**
   * The list of ids is the primary content. type is the metadata key that drives
   * SObjectMetadataResolver. The master record is a secondary content parameter exposed under the
   * alias masterRecord, and its map keys are typed by the same resolver from type. The
   * request-header and read-timeout groups work as in the other core operations: the timeout
   * overrides configuration only when defined.
   */
  @Throws(CoreOperationErrorTypeProvider.class)
  public MergeResult merge(@Connection SalesforceConnection connection,
                           @Content(primary = true) @DisplayName("Records To Merge Ids") List<String> ids,
                           @MetadataKeyId(SObjectMetadataResolver.class) String type,
                           @Alias("masterRecord") @Content @TypeResolver(SObjectMetadataResolver.class) Map<String, Object> primaryRecord,
                           @ParameterGroup(name = "Request Headers") RequestHeaders requestHeaders,
                           @ParameterGroup(name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {
    // The headers are converted up front so the trace entry shows the final header map rather than
    // the raw RequestHeaders group.
    Map<String, Object> headers = OperationUtil.prepareHeaders(requestHeaders);
    // quickMap receives an array of key/value pairs, each inner array being one entry: ids, type,
    // primaryRecord, headers and readTimeout. The ids list goes through
    // serializeListOfStringsForLogging first. All of this sits in a lambda, so nothing is
    // serialized unless the logger evaluates it.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Merge Operation", () -> ConnectorLoggerImpl.quickMap(
                                                                                                                      new Object[][] {
                                                                                                                          {
                                                                                                                              "ids",
                                                                                                                              SalesforceUtils
                                                                                                                                  .serializeListOfStringsForLogging(ids)},
                                                                                                                          {
                                                                                                                              "type",
                                                                                                                              type},
                                                                                                                          {
                                                                                                                              "primaryRecord",
                                                                                                                              primaryRecord},
                                                                                                                          {
                                                                                                                              "headers",
                                                                                                                              headers},
                                                                                                                          {
                                                                                                                              "readTimeout",
                                                                                                                              readTimeout}}));
    // The service takes the arguments in a different order from this method: type first, then the
    // ids, then the master record. The header map handed over comes from a separate prepareHeaders
    // call, not from the headers variable logged above.
    return connection.getCoreService().merge(type, ids, primaryRecord, OperationUtil.prepareHeaders(requestHeaders), readTimeout);
  }

}
