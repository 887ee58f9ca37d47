/*
 * Exposes Salesforce record and file actions as Mule SDK operation methods, each of which logs its
 * inputs at debug level and hands the work to the citizen service obtained from the supplied
 * connection. Every method turns its RequestHeaders group into a map with
 * OperationUtil.prepareHeaders and passes its ReadTimeoutParams through unchanged, so any per-call
 * timeout reaches the service and configuration values are not read here. Record operations get
 * back a SimpleResult or SimpleUpsertResult and return it as a Map, while the download returns the
 * service's BinaryFile directly. The class keeps no per-call state: it shares one static logger
 * and two runtime services injected into fields, which only the file operations forward.
 * Annotations on each method bind metadata resolvers, sample data providers and the citizen error
 * type provider; each method also carries @Ignore, which in the Mule SDK leaves it out of the
 * operations the extension publishes.
 */
package org.mule.extension.salesforce.internal.operation.citizen;

import java.io.InputStream;
import java.util.Map;

import javax.inject.Inject;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.UpsertCitizenMetadataKey;
import org.mule.extension.salesforce.api.citizen.BinaryFile;
import org.mule.extension.salesforce.api.composer.Behavior;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.CitizenOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.metadata.citizen.CreateSObjectMetadataResolver;
import org.mule.extension.salesforce.internal.metadata.citizen.FileDownloadMetadataResolver;
import org.mule.extension.salesforce.internal.metadata.citizen.FileUploadMetadataResolver;
import org.mule.extension.salesforce.internal.metadata.citizen.SObjectCreatableMetadataResolver;
import org.mule.extension.salesforce.internal.metadata.citizen.SObjectUpdatableMetadataResolver;
import org.mule.extension.salesforce.internal.metadata.citizen.SObjectWithRequiredIdMetadataResolver;
import org.mule.extension.salesforce.internal.metadata.citizen.SimpleCreateResultOutputMetadataResolver;
import org.mule.extension.salesforce.internal.metadata.citizen.SimpleDeleteResultOutputMetadataResolver;
import org.mule.extension.salesforce.internal.metadata.citizen.SimpleUpdateResultOutputMetadataResolver;
import org.mule.extension.salesforce.internal.metadata.citizen.UpsertSObjectMetadataResolver;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.sampledata.DeleteIdResultSampleDataProvider;
import org.mule.extension.salesforce.internal.sampledata.DownloadFileSampleDataProvider;
import org.mule.extension.salesforce.internal.sampledata.IdResultSampleDataProvider;
import org.mule.extension.salesforce.internal.sampledata.UpsertResultSampleDataProvider;
import org.mule.extension.salesforce.internal.service.citizen.CitizenServiceImpl;
import org.mule.runtime.api.el.MuleExpressionLanguage;
import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.api.transformation.TransformationService;
import org.mule.runtime.extension.api.annotation.Expression;
import org.mule.runtime.extension.api.annotation.Ignore;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.sdk.api.annotation.data.sample.SampleData;

/**
 * The Salesforce Sidecar operations.
 */
public class CitizenSidecarOperations {

    /**
     * Static and shared by every operation for the single debug line each writes before
     * delegating; the log category comes from the class handed to newInstance.
     */
    private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(CitizenServiceImpl.class);

    /**
     * Injected by the runtime through javax.inject; passed only to uploadFile and downloadFile, so
     * the record operations work without it.
     */
    @Inject
    private MuleExpressionLanguage expressionExecutor;

    /**
     * Injected alongside the expression language and likewise forwarded only by the two file
     * operations to the citizen service.
     */
    @Inject
    private TransformationService transformationService;

    /**
     * Upload a File and Attach It to One or More Records in Salesforce Files.
     *
     * @param connection the {@link SalesforceConnection} with the current session information to perform this operation.
     * @param objectType the type of the sObject to be created
     * @param fileProperties file properties to insert
     * @param fileContent the binary content of the input file
     * @param requestHeaders http headers that should be set in the request to Salesforce
     * @param readTimeout how long in milliseconds Mule will wait for a response from Salesforce Citizen endpoint
     * @return the {@link SimpleResult} as a map
     */
    @Ignore
    @Throws(CitizenOperationErrorTypeProvider.class)
    @OutputResolver(output = FileUploadMetadataResolver.class)
    @SampleData(IdResultSampleDataProvider.class)
    public Map<String, Object> uploadFile(@Connection SalesforceConnection connection,
                                          @MetadataKeyId(FileUploadMetadataResolver.class) String objectType,
                                          @TypeResolver(FileUploadMetadataResolver.class) Map<String, Object> fileProperties,
                                          @Content(primary = true)
                                          InputStream fileContent,
                                          @ParameterGroup(name = "Request Headers")
                                          RequestHeaders requestHeaders,
                                          @ParameterGroup(name = "Read timeout")
                                          @Summary("If defined, it overwrites values in configuration.")
                                          ReadTimeoutParams readTimeout) {

        // The message is built with String.format before the call to debug, and a null argument
        // prints as the text null rather than failing.
        connectorLogger.debug(String.format("Upload file operation was called with the following parameters: "
                + "objectType %s ; record %s ; and request headers: %s", objectType, fileProperties, requestHeaders));

        // The file properties map and the content stream go to the service together; the stream is
        // handed over as received, and this method neither reads nor closes it.
        SimpleResult result = connection.getCitizenService().uploadFile(objectType, fileProperties, fileContent,
                                                                        OperationUtil.prepareHeaders(requestHeaders), readTimeout,
                                                                        expressionExecutor, transformationService);

        // toMap converts the typed result into the plain map declared as this operation's output,
        // whose shape the FileUploadMetadataResolver output resolver describes.
        return result.toMap();
    }

    /**
     * Download a File associated to an existing record in Salesforce Files.
     *
     * @param connection the {@link SalesforceConnection} with the current session information to perform this operation.
     * @param objectType the type of the sObject the file belongs to
     * @param fileId Id of the requested file
     * @param requestHeaders http headers that should be set in the request to Salesforce
     * @param readTimeout how long in milliseconds Mule will wait for a response from Salesforce Citizen endpoint
     * @return a {@link BinaryFile}
     */
    @Ignore
    @Throws(CitizenOperationErrorTypeProvider.class)
    @OutputResolver(output = FileDownloadMetadataResolver.class)
    @SampleData(DownloadFileSampleDataProvider.class)
    @MediaType(value = "*/*", strict = false)
    public BinaryFile downloadFile(@Connection SalesforceConnection connection,
                                   @MetadataKeyId(FileDownloadMetadataResolver.class)
                                   @Expression(ExpressionSupport.NOT_SUPPORTED)
                                   String objectType,
                                   @Content(primary = true)
                                   String fileId,
                                   @ParameterGroup(name = "Request Headers")
                                   RequestHeaders requestHeaders,
                                   @ParameterGroup(name = "Read timeout")
                                   @Summary("If defined, it overwrites values in configuration.")
                                   ReadTimeoutParams readTimeout) {

        // objectType cannot be an expression, per its @Expression setting, so it stays a fixed
        // value that FileDownloadMetadataResolver can use as the metadata key.
        connectorLogger.debug(String.format("Download file operation was called with the following parameters: "
                + "objectType %s ; fileId %s ; and request headers: %s", objectType, fileId, requestHeaders));

        return connection.getCitizenService().downloadFile(objectType, fileId, OperationUtil.prepareHeaders(requestHeaders), readTimeout,
                                                           expressionExecutor,
                                                           transformationService);
    }

    /**
     * Create a sObject record.
     *
     * @param connection the {@link SalesforceConnection} with the current session information to perform this operation.
     * @param objectType the type of the sObject to be created
     * @param record the sObject that will be inserted
     * @param requestHeaders http headers that should be set in the request to Salesforce
     * @param readTimeout how long in milliseconds Mule will wait for a response from Salesforce Citizen endpoint
     * @return the {@link SimpleResult} as a map
     */
    @Ignore
    @Throws(CitizenOperationErrorTypeProvider.class)
    @OutputResolver(output = SimpleCreateResultOutputMetadataResolver.class)
    @SampleData(IdResultSampleDataProvider.class)
    public Map<String, Object> createRecord(@Connection SalesforceConnection connection,
                                            @MetadataKeyId(SObjectCreatableMetadataResolver.class) String objectType,
                                            @Content(primary = true)
                                            @TypeResolver(CreateSObjectMetadataResolver.class) Map<String, Object> record,
                                            @ParameterGroup(name = "Request Headers")
                                            RequestHeaders requestHeaders,
                                            @ParameterGroup(name = "Read timeout")
                                            @Summary("If defined, it overwrites values in configuration.")
                                            ReadTimeoutParams readTimeout) {

        // Like the other operations, this logs the whole record map, so every field value supplied
        // by the flow appears in the debug output.
        connectorLogger.debug(String.format("Create operation was called with the following parameters: "
                + "objectType %s ; record %s ; and request headers: %s", objectType, record, requestHeaders));

        // Unlike the file operations, record creation needs neither injected runtime service; only
        // the type, record, headers and timeout reach the service.
        SimpleResult result = connection.getCitizenService().createRecord(objectType, record, OperationUtil.prepareHeaders(requestHeaders),
                                                                          readTimeout);

        // The SimpleResult is flattened to a map so that its shape matches
        // SimpleCreateResultOutputMetadataResolver and the IdResultSampleDataProvider samples.
        return result.toMap();
    }

    /**
     * Updates one record of the chosen type: the record's input type comes from
     * SObjectWithRequiredIdMetadataResolver, unlike the type resolver used by createRecord, and
     * the Behavior Modifiers group is passed through to the service untouched.
     */
    @Ignore
    @Throws(CitizenOperationErrorTypeProvider.class)
    @OutputResolver(output = SimpleUpdateResultOutputMetadataResolver.class)
    @SampleData(IdResultSampleDataProvider.class)
    public Map<String, Object> updateRecord(@Connection SalesforceConnection connection,
                                            @MetadataKeyId(SObjectUpdatableMetadataResolver.class) String objectType,
                                            @Content(primary = true)
                                            @TypeResolver(SObjectWithRequiredIdMetadataResolver.class)
                                            Map<String, Object> record,
                                            @ParameterGroup(name = "Request Headers") RequestHeaders requestHeaders,
                                            @ParameterGroup(name = "Read timeout")
                                            @Summary("If defined, it overwrites values in configuration.")
                                            ReadTimeoutParams readTimeout,
                                            @ParameterGroup(name = "Behavior Modifiers") Behavior behavior) {

        // The Behavior group is included in the log message, so its toString output appears next
        // to the record and headers.
        connectorLogger.debug(String.format("Update operation was called with the following objectType: %s; " +
                "record: %s, request headers: %s and behavior: %s", objectType, record, requestHeaders, behavior));
        // Same delegation as createRecord, with behavior added as the final argument of the
        // service call.
        SimpleResult result = connection.getCitizenService().updateRecord(objectType, record, OperationUtil.prepareHeaders(requestHeaders),
                                                                          readTimeout, behavior);

        // The conversion matches createRecord, but the output type is described by
        // SimpleUpdateResultOutputMetadataResolver.
        return result.toMap();
    }

    /**
     * Creates or updates one record matched on an external id field: the metadata key is a
     * parameter group holding both the object type and the external id field name, so the resolver
     * can type the record from the pair.
     */
    @Ignore
    @Throws(CitizenOperationErrorTypeProvider.class)
    @OutputResolver(output = UpsertSObjectMetadataResolver.class)
    @SampleData(UpsertResultSampleDataProvider.class)
    public Map<String, Object> upsertRecord(@Connection SalesforceConnection connection,
                                            @ParameterGroup(name = "Object type")
                                            @MetadataKeyId(UpsertSObjectMetadataResolver.class)
                                            UpsertCitizenMetadataKey upsertCitizenMetadataKey,
                                            @Content(primary = true)
                                            @TypeResolver(UpsertSObjectMetadataResolver.class)
                                            Map<String, Object> record,
                                            @ParameterGroup(name = "Request Headers") RequestHeaders requestHeaders,
                                            @ParameterGroup(name = "Read timeout")
                                            @Summary("If defined, it overwrites values in configuration.")
                                            ReadTimeoutParams readTimeout,
                                            @ParameterGroup(name = "Behavior Modifiers") Behavior behavior) {

        // Both parts of the composite key are read for the log message and read again for the
        // service call; no value is cached between the two reads.
        connectorLogger.debug(String.format("Upsert operation was called with the following objectType: %s; external id: %s; " +
                "record: %s and request headers: %s and behavior: %s", upsertCitizenMetadataKey.getObjectType(),
                                        upsertCitizenMetadataKey.getExternalIdFieldName(),
                                        record, requestHeaders, behavior));
        // The service takes the object type and external id field name as separate strings, so the
        // key group is split here before delegating.
        SimpleUpsertResult result = connection.getCitizenService().upsertRecord(upsertCitizenMetadataKey.getObjectType(),
                                                                                upsertCitizenMetadataKey
                                                                                        .getExternalIdFieldName(),
                                                                                record,
                                                                                OperationUtil.prepareHeaders(requestHeaders),
                                                                                readTimeout, behavior);

        // The upsert result is a different type from SimpleResult but is converted to a map the
        // same way, matching UpsertSObjectMetadataResolver and the upsert sample data provider.
        return result.toMap();
    }

    /**
     * Deletes a single record by id alone: there is no object type or metadata key, so the output
     * type is fixed by SimpleDeleteResultOutputMetadataResolver and its samples come from
     * DeleteIdResultSampleDataProvider.
     */
    @Ignore
    @Throws(CitizenOperationErrorTypeProvider.class)
    @OutputResolver(output = SimpleDeleteResultOutputMetadataResolver.class)
    @SampleData(DeleteIdResultSampleDataProvider.class)
    public Map<String, Object> deleteRecord(@Connection SalesforceConnection connection,
                                            @Content(primary = true) @DisplayName("Record To Delete Id")
                                            String id,
                                            @ParameterGroup(name = "Request Headers") RequestHeaders requestHeaders,
                                            @ParameterGroup(name = "Read timeout")
                                            @Summary("If defined, it overwrites values in configuration.")
                                            ReadTimeoutParams readTimeout) {

        // Only the id and the request headers are logged, since the operation takes no object type
        // or record.
        connectorLogger.debug(String.format("Delete record operation was called with the following id: %s and request headers: %s",
                                        id, requestHeaders));
        // The id is passed unchanged, and whatever the service throws leaves this method
        // unhandled.
        SimpleResult result = connection.getCitizenService().deleteRecord(id, OperationUtil.prepareHeaders(requestHeaders), readTimeout);

        // The delete result is returned as a map, like the other record operations.
        return result.toMap();
    }

}
