/*
 * Exposes a Bulk API v2 operation that creates an ingest job for one object type and uploads its
 * records from an input stream. The object type is the metadata key, so SObjectMetadataResolver
 * can type the sObjects input for that object. The method traces its settings and packs the
 * operation, line ending, column delimiter and assignment rule id into a BulkV2Details. It passes
 * that, with the stream, external id field, prepared headers and read timeout, to the bulk service
 * and returns the job state and attribute map unchanged.
 */
package org.mule.extension.salesforce.internal.operation.bulk.v2;

import java.io.InputStream;
import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.bulk.BulkJobState;
import org.mule.extension.salesforce.api.bulk.BulkV2OperationEnum;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.BulkOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.metadata.SObjectMetadataResolver;
import org.mule.extension.salesforce.internal.metadata.provider.ExternalFieldNameValueProvider;
import org.mule.extension.salesforce.internal.model.service.bulk.BulkV2Details;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.annotation.values.OfValues;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * Operation to create a Bulk API v2 job from an input stream of records
 */
public class CreateJobBulkApiV2Operation {

  /**
   * Static logger shared by all calls of this operation.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(CreateJobBulkApiV2Operation.class);

  /**
   * Bulk v2 operation
   *
   * @param connection   Connection used to perform the operation.
   * @param objectType   Object type
   * @param sObjects     List of SObjects.
   * @param operation    Bulk v2 operation
   * @param lineEnding   Line ending style for the input stream
   * @param externalIdFieldName External id field, required for upsert operations
   * @return Job state of the created job.
   */
  @Throws(BulkOperationErrorTypeProvider.class)
  public Result<BulkJobState, Map<String, String>> createJobBulkApiV2(@Connection SalesforceConnection connection,
                                                                      @MetadataKeyId(SObjectMetadataResolver.class) String objectType,
                                                                      @DisplayName("sObjects")
                                                                      @TypeResolver(SObjectMetadataResolver.class)
                                                                      @Content(primary = true) InputStream sObjects,
                                                                      BulkV2OperationEnum operation,
                                                                      @Optional(defaultValue = "LF") String lineEnding,
                                                                      @Optional(defaultValue = "COMMA") String columnDelimiter,
                                                                      @Optional String assignmentRuleId,
                                                                      @Optional @Summary("Required for upsert operations")
                                                                      @OfValues(ExternalFieldNameValueProvider.class)
                                                                      String externalIdFieldName,
                                                                      @ParameterGroup(name = "Request Headers")
                                                                      RequestHeaders requestHeaders,
                                                                      @ParameterGroup(name = "Read timeout")
                                                                      @Summary("If defined, it overwrites values in configuration.")
                                                                      ReadTimeoutParams readTimeout) {
    // The trace map holds fixed text in place of sObjects, so tracing never reads the stream,
    // which could consume it before the upload, and never prints its records. The other settings
    // appear as received after the runtime applies defaults. lineEnding defaults to LF and
    // columnDelimiter to COMMA, whereas the query job defaults its line ending to CRLF.
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Create Job BulkV2 Operation", () -> ConnectorLoggerImpl.quickMap(new Object[][] {
                    {"objectType", objectType},
                    {"sObjects", "**Input Stream not logged**"},
                    {"operation", operation},
                    {"lineEnding", lineEnding},
                    {"columnDelimiter", columnDelimiter},
                    {"assignmentRuleId", assignmentRuleId},
                    {"externalIdFieldname", externalIdFieldName},
                    {"requestHeaders", requestHeaders},
                    {"readTimeout", readTimeout}}));
    // Only the four job settings go into BulkV2Details. The external id field, which its summary
    // says upsert needs, travels as a separate argument, and this method does not compare it with
    // the chosen operation. assignmentRuleId and externalIdFieldName are optional without
    // defaults, so either may be null here. For example, with defaults kept and no assignment
    // rule, a job for objectType Account gets BulkV2Details(operation, "LF", "COMMA", null) plus
    // the stream and headers.
    return connection.getBulkService().createBulkV2(objectType,
                                                    sObjects,
                                                    new BulkV2Details(operation, lineEnding, columnDelimiter, assignmentRuleId),
                                                    externalIdFieldName,
                                                    OperationUtil.prepareHeaders(requestHeaders), readTimeout);
  }

}
