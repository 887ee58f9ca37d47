/*
 * Runs simple Salesforce record and file operations for one connection. uploadFile and
 * downloadFile call the REST sobjects endpoints directly over HTTP, authorizing with the session
 * id as a bearer token. createRecord, updateRecord, upsertRecord and deleteRecord build a
 * one-element request and run it over the partner client. The record operations and uploadFile
 * read only the first result: any errors there raise ResultException with FAULTY_RESPONSE, and
 * otherwise the id is returned. Every public operation validates the request headers through the
 * shared coreService helper before anything is sent.
 */
package org.mule.extension.salesforce.internal.service.citizen;

import com.google.gson.Gson;
import com.sforce.soap.partner.DeleteResult;
import com.sforce.soap.partner.SaveResult;
import com.sforce.soap.partner.UpsertResult;
import com.sforce.soap.partner.sobject.SObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.citizen.BinaryFile;
import org.mule.extension.salesforce.api.composer.Behavior;
import org.mule.extension.salesforce.api.core.Result;
import org.mule.extension.salesforce.internal.connection.ForceWSCConnection;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.extension.salesforce.internal.error.exception.service.ResultException;
import org.mule.extension.salesforce.internal.mapper.JSONObjectMapper;
import org.mule.extension.salesforce.internal.mapper.ResultMapperUtil;
import org.mule.extension.salesforce.internal.mapper.UpsertResultMapper;
import org.mule.extension.salesforce.internal.metadata.util.citizen.FileUploadType;
import org.mule.extension.salesforce.internal.operation.citizen.SimpleResult;
import org.mule.extension.salesforce.internal.operation.citizen.SimpleUpsertResult;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.ForceWSCService;
import org.mule.runtime.api.el.MuleExpressionLanguage;
import org.mule.runtime.api.transformation.TransformationService;
import org.mule.runtime.core.api.util.FileUtils;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.runtime.http.api.domain.entity.HttpEntity;
import org.mule.runtime.http.api.domain.entity.multipart.HttpPart;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;
import org.mule.sdk.api.streaming.bytes.ImmutableFileRepeatableInputStream;

public class CitizenServiceImpl extends ForceWSCService implements CitizenService {

    private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(CitizenServiceImpl.class);

    /**
     * Key read from the caller's data map on upload and from the parsed attribute map on download.
     */
    private static final String CONTENT_TYPE = "ContentType";

    private static final String APPLICATION_JSON = "application/json";

    private static final String AUTHORIZATION = "Authorization";

    private static final String BEARER = "Bearer ";

    private static final String ACCEPT = "Accept";

    /**
     * Used only to parse the download attribute response into an untyped Map.
     */
    private final Gson gson = new Gson();

    /**
     * Created from the same connection as this service; provides header validation and the
     * map-to-SObject conversion used by the record operations.
     */
    private final CoreServiceCitizenExtension coreService;

    /**
     * Creates a new instance of this client using the provided {@link ForceWSCConnection}.
     *
     * @param connection the {@link ForceWSCConnection}
     */
    public CitizenServiceImpl(ForceWSCConnection connection) {
        super(connection);
        coreService = new CoreServiceCitizenExtension(connection);
    }

    @Override
    public SimpleResult uploadFile(String objectType, Map<String, Object> data, InputStream fileContent,
                                   Map<String, Object> requestHeaders, ReadTimeoutParams readTimeout,
                                   MuleExpressionLanguage expressionExecutor, TransformationService transformationService) {
        connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "uploadFile");
        // Headers are checked before the object type is resolved or the input stream is read, so
        // bad headers fail without touching the stream.
        coreService.validateRequestHeadersPreconditions(requestHeaders);

        final FileUploadType fileUploadType = FileUploadType.getType(objectType);
        if (fileUploadType == null) {
            throw new ModuleException("Unknown object type", SalesforceErrorType.INVALID_INPUT);
        }
        final InputStream fileContentRepeatable;
        try {
            // Copies the whole caller stream into a temporary file first; the next step then reads
            // that copy fully into memory so each part can be given an exact length.
            fileContentRepeatable = convertToRepeatableInputStream(fileContent);
        } catch (IOException e) {
            throw new ModuleException("Invalid input stream", SalesforceErrorType.INVALID_INPUT, e);
        }

        final List<HttpPart> parts = new ArrayList<>();

        HttpPart jsonPart = null;
        // Every entry of data, including ContentType, Name or Title, goes into the JSON part as a
        // string value.
        String json = constructJsonBody(data);
        final byte[] jsonArray = json.getBytes(StandardCharsets.UTF_8);
        HttpPart contentFilePart = null;
        byte[] contentArray;
        try {
            contentArray = IOUtils.toByteArray(fileContentRepeatable);
        } catch (IOException e) {
            throw new ModuleException("Could not convert input stream to byte array", SalesforceErrorType.INVALID_INPUT, e);
        }
        // Falls back to application/octet-stream when ContentType is absent or null; a present
        // value is cast, so it must be a String.
        final String contentType = data.get(CONTENT_TYPE) != null ? (String) data.get(CONTENT_TYPE) : "application/octet-stream";
        // For base URL B and API version V this gives B/services/data/vV/sobjects, and the
        // type-specific path is appended below.
        final String baseUrl = getConnection().getBaseUrl() + "/services/data/v" + getConnection().getApiVersion() + "/sobjects";
        String endpoint = null;
        // Each type fixes the endpoint, the JSON part name and the binary part name; the file name
        // comes from Name for Attachment and Document but from Title for ContentVersion.
        switch (fileUploadType) {
            case ATTACHMENT:
                endpoint = baseUrl + "/Attachment/";
                jsonPart = new HttpPart("entity_attachment", jsonArray, APPLICATION_JSON, jsonArray.length);
                contentFilePart = new HttpPart("Body", (String) data.get("Name"), contentArray, contentType,
                                               contentArray.length);
                break;
            case CONTENT_VERSION:
                endpoint = baseUrl + "/ContentVersion/";
                jsonPart = new HttpPart("entity_content", jsonArray, APPLICATION_JSON, jsonArray.length);
                contentFilePart = new HttpPart("VersionData", (String) data.get("Title"), contentArray, contentType,
                                               contentArray.length);
                break;
            case DOCUMENT:
                endpoint = baseUrl + "/Document/";
                jsonPart = new HttpPart("entity_document", jsonArray, APPLICATION_JSON, jsonArray.length);
                contentFilePart = new HttpPart("Body", (String) data.get("Name"), contentArray, contentType,
                                               contentArray.length);
                break;
            default:
                break;
        }

        // The JSON part is added before the binary part, so it is sent first.
        parts.add(jsonPart);
        parts.add(contentFilePart);
        HttpResponse httpResponse =
                getConnection().sendMultiPart(endpoint, HttpConstants.Method.POST, parts, getFileUploadHttpHeaders(),
                                              null, readTimeout);

        String response;
        try {
            // A response without an entity is mapped to null instead of calling getContent on it.
            response = IOUtils.toString(Optional.ofNullable(httpResponse.getEntity()).map(HttpEntity::getContent).orElse(null),
                                        StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ModuleException("Something went wrong while processing the results from Salesforce",
                                      SalesforceErrorType.INVALID_RESPONSE);
        }
        // The body is parsed into a JSONObject and re-serialized before mapping, so a body that is
        // not a JSON object fails inside the JSONObject constructor.
        Result saveResult = JSONObjectMapper.mapJsonToObject(new JSONObject(response).toString(), Result.class);
        if (saveResult == null) {
            throw new ModuleException("Something went wrong while processing the results from Salesforce",
                                      SalesforceErrorType.INVALID_RESPONSE);
        }
        List<org.mule.extension.salesforce.api.core.Error> errors = saveResult.getErrors();
        // Errors reported in the parsed result become a ResultException; only a result with no
        // errors yields the new id.
        if (CollectionUtils.isNotEmpty(errors)) {
            throw new ResultException(errors, "The attempted operation failed.", SalesforceErrorType.FAULTY_RESPONSE);
        }
        return new SimpleResult(saveResult.getId());
    }

    @Override
    public BinaryFile downloadFile(String fileUploadType, String fileId, Map<String, Object> requestHeaders,
                                   ReadTimeoutParams readTimeout, MuleExpressionLanguage expressionExecutor,
                                   TransformationService transformationService) {

        connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "downloadFile");
        coreService.validateRequestHeadersPreconditions(requestHeaders);

        // The type string is only checked here; the raw string, not the enum, is what goes into
        // the URL below.
        final FileUploadType fileType = FileUploadType.getType(fileUploadType);
        if (fileType == null) {
            throw new ModuleException("Unknown object type", SalesforceErrorType.INVALID_INPUT);
        }

        // For type "Attachment" and id X this is B/services/data/vV/sobjects/Attachment/X, which
        // serves the record's fields as JSON.
        final String baseUrl = String.format("%s/services/data/v%s/sobjects/%s/%s", getConnection().getBaseUrl(),
                                             getConnection().getApiVersion(), fileUploadType, fileId);
        String fileAttributesEndpoint = baseUrl;
        String fileContentEndpoint = null;
        // Attachment and Document bytes are served at /body, ContentVersion bytes at /VersionData.
        switch (fileType) {
            case ATTACHMENT:
            case DOCUMENT:
                fileContentEndpoint = baseUrl + "/body";
                break;
            case CONTENT_VERSION:
                fileContentEndpoint = baseUrl + "/VersionData";
                break;
            default:
                break;
        }

        // Both GET requests run in sequence before either body is read: the attribute request asks
        // for JSON, the content request for raw bytes.
        final HttpResponse fileAttributesHttpResponse =
                getConnection().send(fileAttributesEndpoint, HttpConstants.Method.GET, null,
                                     getFileDownloadAttributesHttpHeaders(), null, readTimeout);
        final HttpResponse fileContentHttpResponse =
                getConnection().send(fileContentEndpoint, HttpConstants.Method.GET, null,
                                     getFileDownloadContentHttpHeaders(), null, readTimeout);
        Map<String, Object> fileAttributes;
        try {
            // Gson puts JSON numbers into an untyped map as Double, so a BodyLength of 1024 later
            // reads as "1024.0".
            fileAttributes = gson.fromJson(IOUtils.toString(fileAttributesHttpResponse.getEntity().getContent(),
                                                            StandardCharsets.UTF_8), Map.class);
        } catch (IOException e) {
            throw new ModuleException("Something went wrong while processing the results from Salesforce",
                                      SalesforceErrorType.INVALID_RESPONSE);
        }
        InputStream fileContent;
        try {
            // The content is buffered to a temporary file so the returned BinaryFile carries a
            // stream that can be read again.
            fileContent = convertToRepeatableInputStream(fileContentHttpResponse.getEntity().getContent());
        } catch (IOException e) {
            throw new ModuleException("Invalid input stream", SalesforceErrorType.INVALID_RESPONSE);
        }
        BinaryFile binaryFile = null;
        // The attribute keys depend on the type. Attachment and Document take the content type
        // from ContentType, length from BodyLength and name from Name. ContentVersion takes
        // FileExtension, ContentSize and Title. Each type fills one constructor slot with a
        // null-key lookup: the second slot for Attachment and Document, the first for
        // ContentVersion.
        switch (fileType) {
            case ATTACHMENT:
            case DOCUMENT:
                binaryFile = new BinaryFile(fileContent, getFileAttribute(fileAttributes, CONTENT_TYPE),
                                            getFileAttribute(fileAttributes, null),
                                            getFileAttribute(fileAttributes, "BodyLength"),
                                            getFileAttribute(fileAttributes, "Name"));
                break;
            case CONTENT_VERSION:
                binaryFile = new BinaryFile(fileContent, getFileAttribute(fileAttributes, null),
                                            getFileAttribute(fileAttributes, "FileExtension"),
                                            getFileAttribute(fileAttributes, "ContentSize"),
                                            getFileAttribute(fileAttributes, "Title"));
                break;
            default:
                break;
        }
        return binaryFile;
    }

    @Override
    public SimpleResult createRecord(String objectType, Map<String, Object> data, Map<String, Object> requestHeaders,
                                     ReadTimeoutParams readTimeout) {
        connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "createRecord");
        coreService.validateRequestHeadersPreconditions(requestHeaders);

        // Converts the field map into a single SObject of objectType using the shared core helper.
        SObject sObjectToCreate = coreService.toSObject(objectType, data, null, null, readTimeout);
        // Only one record is sent, so only index 0 of the result array is read below.
        SObject[] sObjectsToCreate = {sObjectToCreate};
        SaveResult[] saveResults =
                executeOverPartnerClient(partnerConnection -> partnerConnection.create(sObjectsToCreate),
                                         requestHeaders, readTimeout);
        // A null or empty result array is treated as an invalid response, not as success.
        if (saveResults == null || saveResults.length == 0) {
            throw new ModuleException("Something went wrong while retrieving results from Salesforce",
                                      SalesforceErrorType.INVALID_RESPONSE);
        }
        // Partner API errors are mapped to the connector's Error type before the emptiness check.
        List<org.mule.extension.salesforce.api.core.Error> errors = ResultMapperUtil.map(saveResults[0].getErrors());
        if (CollectionUtils.isNotEmpty(errors)) {
            throw new ResultException(errors, "The attempted operation failed.", SalesforceErrorType.FAULTY_RESPONSE);
        }
        return new SimpleResult(saveResults[0].getId());
    }

    @Override
    public SimpleResult updateRecord(String objectType, Map<String, Object> data, Map<String, Object> requestHeaders,
                                     ReadTimeoutParams readTimeout, Behavior behavior) {
        connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "updateRecord");
        coreService.validateRequestHeadersPreconditions(requestHeaders);

        // When the behavior clears null values, this rewrites the caller's map in place before
        // conversion, so null-valued fields are sent as fieldsToNull rather than as fields.
        addFieldsToNullToRecord(data, behavior);
        SObject sObjectToUpdate = coreService.toSObject(objectType, data, null, null, readTimeout);
        SObject[] sObjectsToUpdate = {sObjectToUpdate};
        SaveResult[] saveResults =
                executeOverPartnerClient(partnerConnection -> partnerConnection.update(sObjectsToUpdate),
                                         requestHeaders, readTimeout);
        if (saveResults == null || saveResults.length == 0) {
            throw new ModuleException("Something went wrong while retrieving results from Salesforce",
                                      SalesforceErrorType.INVALID_RESPONSE);
        }
        List<org.mule.extension.salesforce.api.core.Error> errors = ResultMapperUtil.map(saveResults[0].getErrors());
        if (CollectionUtils.isNotEmpty(errors)) {
            throw new ResultException(errors, "The attempted operation failed.", SalesforceErrorType.FAULTY_RESPONSE);
        }
        return new SimpleResult(saveResults[0].getId());
    }

    @Override
    public SimpleUpsertResult upsertRecord(String objectType, String externalIdFieldName, Map<String, Object> data,
                                           Map<String, Object> requestHeaders, ReadTimeoutParams readTimeout,
                                           Behavior behavior) {
        connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "upsertRecord");
        coreService.validateRequestHeadersPreconditions(requestHeaders);

        addFieldsToNullToRecord(data, behavior);
        SObject sObjectToUpsert = coreService.toSObject(objectType, data, null, null, readTimeout);
        SObject[] sObjectsToUpsert = {sObjectToUpsert};

        final UpsertResult[] upsertResults =
                executeOverPartnerClient(partnerConnection -> partnerConnection.upsert(externalIdFieldName,
                                                                                       sObjectsToUpsert),
                                         requestHeaders,
                                         readTimeout);
        if (upsertResults == null || upsertResults.length == 0) {
            throw new ModuleException("Something went wrong while retrieving results from Salesforce",
                                      SalesforceErrorType.INVALID_RESPONSE);
        }

        // The array is wrapped in a list because UpsertResultMapper maps lists; only the first
        // mapped result is used.
        List<UpsertResult> listOfResults = Stream.of(Optional.ofNullable(upsertResults)
                .orElseThrow(() -> new ModuleException(
                                                       "Something went wrong while retrieving results from Salesforce",
                                                       SalesforceErrorType.INVALID_RESPONSE)))
                .collect(Collectors.toList());
        UpsertResultMapper upsertResultMapper = new UpsertResultMapper();

        org.mule.extension.salesforce.api.core.UpsertResult upsertResult =
                upsertResultMapper.map(listOfResults).get(0);

        if (!CollectionUtils.isEmpty(upsertResult.getErrors())) {
            // The errors are copied into a new ArrayList before being handed to ResultException.
            throw new ResultException(new ArrayList<>(upsertResult.getErrors()), "The attempted operation failed.",
                                      SalesforceErrorType.FAULTY_RESPONSE);
        }

        // The created flag comes from the first result and tells whether the upsert inserted a new
        // record or matched an existing one on externalIdFieldName.
        return new SimpleUpsertResult(upsertResult.getId(), upsertResult.isCreated());
    }

    @Override
    public SimpleResult deleteRecord(String id, Map<String, Object> requestHeaders, ReadTimeoutParams readTimeout) {
        connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "deleteRecord");
        // The id is checked before the headers: null or "" fails with INVALID_INPUT, but a string
        // of spaces passes and goes to Salesforce.
        checkIdPreconditions(id);
        coreService.validateRequestHeadersPreconditions(requestHeaders);

        String[] ids = {id};
        DeleteResult[] deleteResults =
                executeOverPartnerClient(partnerConnection -> partnerConnection.delete(ids), requestHeaders,
                                         readTimeout);
        if (deleteResults == null || deleteResults.length == 0) {
            throw new ModuleException("Something went wrong while retrieving results from Salesforce",
                                      SalesforceErrorType.INVALID_RESPONSE);
        }
        List<org.mule.extension.salesforce.api.core.Error> errors = ResultMapperUtil.map(deleteResults[0].getErrors());
        if (CollectionUtils.isNotEmpty(errors)) {
            throw new ResultException(errors, "The attempted operation failed.", SalesforceErrorType.FAULTY_RESPONSE);
        }
        // Returns the id reported in the delete result rather than the id passed in.
        return new SimpleResult(deleteResults[0].getId());
    }

    /**
     * Does nothing unless the map and behavior are present and clearOnNullValues is set. Otherwise
     * it moves every null-valued key into a fieldsToNull array, so {Name:"A", Phone:null} becomes
     * {Name:"A", fieldsToNull:["Phone"]}. It changes the caller's map.
     */
    void addFieldsToNullToRecord(Map<String, Object> recordObject, Behavior behavior) {
        if (recordObject == null || behavior == null || !behavior.isClearOnNullValues()) {
            return;
        }

        // Keys are collected first and removed after the loop, because removing entries while
        // iterating entrySet would break the iteration.
        List<String> fieldsToNull = new ArrayList<>();
        for (Map.Entry<String, Object> entry : recordObject.entrySet()) {
            if (entry.getValue() == null) {
                fieldsToNull.add(entry.getKey());
            }
        }
        if (!fieldsToNull.isEmpty()) {
            for (String keyToRemove : fieldsToNull) {
                recordObject.remove(keyToRemove);
            }
            // Added only when at least one null was found; this replaces any existing fieldsToNull
            // entry.
            recordObject.put("fieldsToNull", fieldsToNull.toArray(new String[0]));
        }
    }

    private void checkIdPreconditions(String id) {
        if (id == null || id.isEmpty()) {
            throw new ModuleException("Id cannot be null or empty", SalesforceErrorType.INVALID_INPUT);
        }
    }

    /**
     * Sends the session id as a bearer token and asks for a JSON response; download also uses this
     * for the attribute request.
     */
    private Map<String, String> getFileUploadHttpHeaders() {
        final HashMap<String, String> headers = new HashMap<>();
        headers.put(AUTHORIZATION, BEARER + getConnection().getSessionId());
        headers.put(ACCEPT, APPLICATION_JSON);
        return headers;
    }

    /**
     * Same authorization, but asks for raw bytes, for the file content request.
     */
    private Map<String, String> getFileDownloadContentHttpHeaders() {
        final HashMap<String, String> headers = new HashMap<>();
        headers.put(AUTHORIZATION, BEARER + getConnection().getSessionId());
        headers.put(ACCEPT, "application/octet-stream");
        return headers;
    }

    private Map<String, String> getFileDownloadAttributesHttpHeaders() {
        return getFileUploadHttpHeaders();
    }

    /**
     * Builds the upload JSON by hand, one "key":"value" pair per line, so {Name:"a.txt", Size:5}
     * gives {"Name":"a.txt","Size":"5"}. A null value becomes the string "null".
     */
    private String constructJsonBody(Map<String, Object> records) {

        StringBuilder json = new StringBuilder();
        json.append("{\n");
        for (Map.Entry<String, Object> recordObject : records.entrySet()) {
            // keys and values are written as escaped JSON strings
            json.append(JSONObject.quote(String.valueOf(recordObject.getKey()))).append(":")
                    .append(JSONObject.quote(String.valueOf(recordObject.getValue()))).append(",\n");
        }
        // Cuts the trailing ",\n" after the last pair; with an empty map it cuts the opening "{\n"
        // instead, leaving just "\n}\n".
        json.setLength(json.length() - 2);
        json.append("\n");
        json.append("}\n");
        return json.toString();
    }

    private InputStream convertToRepeatableInputStream(InputStream content)
            throws IOException {
        // A null suffix makes createTempFile use its default ".tmp" suffix; the stream is copied
        // to disk in full before this returns.
        File temp = File.createTempFile("temporal", null);
        FileUtils.copyStreamToFile(content, temp);
        return new ImmutableFileRepeatableInputStream(temp, false);
    }

    /**
     * A key present with a null value yields the string "null", while a missing key yields null.
     */
    private String getFileAttribute(Map<String, Object> fileAttributes, String propertyName) {
        if (fileAttributes.containsKey(propertyName)) {
            return String.valueOf(fileAttributes.get(propertyName));
        }
        return null;
    }
}
