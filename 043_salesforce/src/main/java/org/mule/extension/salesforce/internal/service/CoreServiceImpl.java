package org.mule.extension.salesforce.internal.service;

import static java.lang.String.format;
import static java.util.Arrays.asList;
import static java.util.Optional.ofNullable;
import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.ENTERING;
import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.EXITING;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.INVALID_INPUT;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.INVALID_RESPONSE;
import static org.mule.extension.salesforce.internal.service.util.SalesforceUtils.convertSObjectsToListOfMap;
import static org.mule.extension.salesforce.internal.service.util.SalesforceUtils.replacePlaceholders;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sforce.soap.partner.AdditionalInformationMap;
import com.sforce.soap.partner.DeleteResult;
import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.IAdditionalInformationMap;
import com.sforce.soap.partner.LeadConvert;
import com.sforce.soap.partner.MergeRequest;
import com.sforce.soap.partner.PartnerConnection;
import com.sforce.soap.partner.QueryResult;
import com.sforce.soap.partner.SaveResult;
import com.sforce.soap.partner.fault.ApiQueryFault;
import com.sforce.soap.partner.fault.ExceptionCode;
import com.sforce.soap.partner.fault.InvalidQueryLocatorFault;
import com.sforce.soap.partner.fault.UnexpectedErrorFault;
import com.sforce.soap.partner.sobject.ISObject;
import com.sforce.soap.partner.sobject.SObject;
import com.sforce.ws.types.Time;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.core.LeadConvertRequest;
import org.mule.extension.salesforce.api.core.LeadConvertResult;
import org.mule.extension.salesforce.api.core.MergeResult;
import org.mule.extension.salesforce.api.core.Result;
import org.mule.extension.salesforce.api.core.UpsertResult;
import org.mule.extension.salesforce.api.search.SearchResult;
import org.mule.extension.salesforce.api.stream.GenericStreamingEvent;
import org.mule.extension.salesforce.api.stream.PushEventResult;
import org.mule.extension.salesforce.api.utility.FindDuplicatesResult;
import org.mule.extension.salesforce.api.utility.GetDeletedResult;
import org.mule.extension.salesforce.api.utility.GetUpdatedResult;
import org.mule.extension.salesforce.api.utility.GetUserInfoResult;
import org.mule.extension.salesforce.api.utility.ResetPasswordResult;
import org.mule.extension.salesforce.internal.connection.ForceWSCConnection;
import org.mule.extension.salesforce.internal.error.exception.service.InvalidRequestDataException;
import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;
import org.mule.extension.salesforce.internal.mapper.BulkOperationResultMapper;
import org.mule.extension.salesforce.internal.mapper.DeleteResultMapper;
import org.mule.extension.salesforce.internal.mapper.FindDuplicatesResultMapper;
import org.mule.extension.salesforce.internal.mapper.GetDeletedResultMapper;
import org.mule.extension.salesforce.internal.mapper.GetUpdatedResultMapper;
import org.mule.extension.salesforce.internal.mapper.GetUserInfoResultMapper;
import org.mule.extension.salesforce.internal.mapper.LeadConvertMapper;
import org.mule.extension.salesforce.internal.mapper.MergeResultMapper;
import org.mule.extension.salesforce.internal.mapper.MultipleMergeResultMapper;
import org.mule.extension.salesforce.internal.mapper.ResetPasswordResultMapper;
import org.mule.extension.salesforce.internal.mapper.SaveResultMapper;
import org.mule.extension.salesforce.internal.mapper.SearchResultMapper;
import org.mule.extension.salesforce.internal.mapper.UpsertResultMapper;
import org.mule.extension.salesforce.internal.param.MergeRecord;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.api.bulk.BulkOperationResult;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.runtime.http.api.domain.entity.HttpEntity;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;

/**
 * Implements the core record, query, search, streaming and utility operations over the partner
 * SOAP client. The exception is pushGenericEvent, which posts JSON over HTTP directly. Describe
 * results are cached on the connection and reused across calls.
 */
public class CoreServiceImpl extends ForceWSCService implements CoreService {

  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(CoreServiceImpl.class);
  private static final String CHARSET = "charset";
  private static final String APPLICATION_JSON = "application/json";
  private static final String TOPIC_QUERY = "SELECT Id FROM PushTopic WHERE Name = '%s'";
  private static final String STREAMING_CHANNEL_QUERY = "SELECT Id FROM StreamingChannel WHERE Name = '%s'";
  private static final String DESCRIPTION = "Description";
  private static final String FIELDS_TO_NULL_ATTR = "fieldsToNull";
  private static final String CUSTOM_REFERENCE_POSTFIX = "__r";
  private static final String CUSTOM_OBJECT_POSTFIX = "__c";
  private static final String BODY = "Body";
  private static final String CONTENT_VERSION = "ContentVersion";
  private static final String VERSION_DATA = "VersionData";
  private static final String ATTACHMENT = "Attachment";
  private static final String ATTACHMENT_EXCEPTION = "The attachment body has an incorrect type. Expected byte[] or InputStream";

  private static final String CONTENT_TYPE = "Content-Type";
  private static final String ACCEPT_ENCODING = "Accept-Encoding";
  private static final String AUTHORIZATION = "Authorization";
  private static final String VALIDATE_IDS = "validate ids";
  private static final String IDS_ARE_EMPTY = "ids are empty";
  /**
   * Gson with default settings is used for both the push payload and its response.
   */
  private final Gson objectMapper = new GsonBuilder().create();

  public CoreServiceImpl(ForceWSCConnection connection) {
    super(connection);
  }

  /**
   * Adds records to your organization’s data.
   *
   * @param type           SObject type.
   * @param data           Object contains fields that you want to add to the created records, in the format or field-value pairs.
   *                       Add the field names to the request body in lowerCamelCase. Fields corresponding to Boolean field
   *                       types must be represented as a true or false value in the request body.
   * @param requestHeaders Request headers used to make the given requests.
   * @param readTimeout    Custom time-out period to wait for an answer from Salesforce.
   * @return An instance of {@link BulkOperationResult} of {@link Result}.
   */
  @Override
  public BulkOperationResult<Result> create(String type, List<Map<String, Object>> data,
                                            Map<String, Object> requestHeaders,
                                            ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "create");
    checkRequestHeadersPreconditions(requestHeaders);
    // Every record is converted before the create call. A malformed record fails the whole batch
    // as INVALID_INPUT and nothing is created.
    SObject[] sObjectsToCreate = mapListOfMapToSObject(type, data, readTimeout);
    connectorLogger.debug("Executing action over partner client - create");
    SaveResult[] saveResults = executeOverPartnerClient(partnerConnection -> partnerConnection.create(sObjectsToCreate),
                                                        requestHeaders, readTimeout);
    // A null array from the client is treated as an invalid response. Results keep the order of
    // the input records.
    List<SaveResult> listOfResults =
        Stream.of(ofNullable(saveResults).orElseThrow(() -> new ModuleException("Something went wrong while retrieving " +
            "results from Salesforce", INVALID_RESPONSE))).collect(Collectors.toList());
    SaveResultMapper saveResultMapper = new SaveResultMapper();
    BulkOperationResultMapper<Result> bulkOperationResultMapper = new BulkOperationResultMapper<>();
    connectorLogger.trace(EXITING, "create");
    return bulkOperationResultMapper.map(saveResultMapper.map(listOfResults));
  }

  /**
   * Updates records in your organization’s Salesforce data.
   *
   * @param type           SObject type.
   * @param data           Object contains fields that you want to add to the update records, in the format or field-value pairs.
   *                       Add the field names to the request body in lowerCamelCase. Fields corresponding to Boolean field
   *                       types must be represented as a true or false value in the request body.
   * @param requestHeaders Request headers used to make the given requests.
   * @param readTimeout    Custom time-out period to wait for an answer from Salesforce.
   * @return An instance of {@link BulkOperationResult} of {@link Result}.
   */
  @Override
  public BulkOperationResult<Result> update(String type, List<Map<String, Object>> data,
                                            Map<String, Object> requestHeaders,
                                            ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "update");
    checkRequestHeadersPreconditions(requestHeaders);
    SObject[] sObjectsToUpdate = mapListOfMapToSObject(type, data, readTimeout);
    connectorLogger.debug("Executing action over partner client - update");
    SaveResult[] saveResults = executeOverPartnerClient(conn -> conn.update(sObjectsToUpdate),
                                                        requestHeaders, readTimeout);
    // A null array from the client is treated as an invalid response. Results keep the order of
    // the input records.
    List<SaveResult> listOfResults = Stream.of(ofNullable(saveResults)
        .orElseThrow(() -> new ModuleException("Something went wrong while retrieving results from Salesforce",
                                               INVALID_RESPONSE))).collect(Collectors.toList());
    SaveResultMapper saveResultMapper = new SaveResultMapper();
    BulkOperationResultMapper<Result> bulkOperationResultMapper = new BulkOperationResultMapper<>();
    connectorLogger.trace(EXITING, "update");
    return bulkOperationResultMapper.map(saveResultMapper.map(listOfResults));
  }

  /**
   * Creates or updates records in your organization’s Salesforce data, matching them by an external ID field.
   *
   * @param type              SObject type.
   * @param externalIdFldName Name of the external ID field.
   * @param data              Object contains fields that you want to add to the update records, in the format or field-value pairs.
   *                          Add the field names to the request body in lowerCamelCase. Fields corresponding to Boolean field
   *                          types must be represented as a true or false value in the request body.
   * @param requestHeaders    Request headers used to make the given requests.
   * @param readTimeout       Custom time-out period to wait for an answer from Salesforce.
   * @return An instance of {@link BulkOperationResult} of {@link UpsertResult}.
   */
  @Override
  public BulkOperationResult<UpsertResult> upsert(String type, String externalIdFldName, List<Map<String, Object>> data,
                                                  Map<String, Object> requestHeaders,
                                                  ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "upsert");
    checkRequestHeadersPreconditions(requestHeaders);
    SObject[] sObjectsToUpsert = mapListOfMapToSObject(type, data, readTimeout);
    connectorLogger.debug("Executing action over partner client - upsert");
    com.sforce.soap.partner.UpsertResult[] upsertResults =
        executeOverPartnerClient(conn -> conn.upsert(externalIdFldName, sObjectsToUpsert), requestHeaders, readTimeout);
    // A null array from the client is treated as an invalid response. Results keep the order of
    // the input records.
    List<com.sforce.soap.partner.UpsertResult> listOfResults = Stream.of(ofNullable(upsertResults)
        .orElseThrow(() -> new ModuleException("Something went wrong while retrieving results from Salesforce",
                                               INVALID_RESPONSE)))
        .collect(Collectors.toList());
    UpsertResultMapper upsertResultMapper = new UpsertResultMapper();
    BulkOperationResultMapper<UpsertResult> bulkOperationResultMapper = new BulkOperationResultMapper<>();
    connectorLogger.trace(EXITING, "upsert");
    return bulkOperationResultMapper.map(upsertResultMapper.map(listOfResults));
  }

  /**
   * Merges records into one primary record.
   *
   * @param type          SObject type.
   * @param ids           Primary Key IDs of the record(s) to merge away. Can include Id(s) from any supported custom
   *                      address or custom object.
   * @param data          Object contains fields that you want to add to the merged records, in the format or field-value pairs.
   *                      Add the field names to the request body in lowerCamelCase. Fields corresponding to Boolean field
   *                      types must be represented as a true or false value in the request body.
   * @param requestHeaders Request headers used to make the given requests.
   * @param readTimeout   Custom time-out period to wait for an answer from Salesforce.
   * @return An instance of {@link MergeResult}.
   */
  @Override
  public MergeResult merge(String type, List<String> ids, Map<String, Object> data, Map<String, Object> requestHeaders,
                           ReadTimeoutParams readTimeout) {

    connectorLogger.trace(ENTERING, "merge");
    checkRequestHeadersPreconditions(requestHeaders);

    if (CollectionUtils.isEmpty(ids)) {
      connectorLogger.warn(VALIDATE_IDS, IDS_ARE_EMPTY, "An exception will be thrown");
      throw new ModuleException("Given IDs fields contain at least one invalid/missing IDs field.", INVALID_INPUT);
    }

    if (MapUtils.isEmpty(data)) {
      connectorLogger.warn("validate data", "data is empty", "An exception will be thrown");
      throw new ModuleException("Given fields contain at least one invalid/missing field.", INVALID_INPUT);
    }

    final SObject primaryRecord = mapToSObject(type, data, null, readTimeout);
    final MergeRequest mergeRequest = new MergeRequest();
    mergeRequest.setMasterRecord(primaryRecord);
    // Exactly one merge request is sent, so only the first result is read.
    mergeRequest.setRecordToMergeIds(ids.toArray(new String[0]));
    connectorLogger.debug("Executing action over partner client - merge");
    com.sforce.soap.partner.MergeResult[] mergeResults =
        executeOverPartnerClient(conn -> conn.merge(new MergeRequest[] {mergeRequest}), requestHeaders, readTimeout);
    if (ArrayUtils.isNotEmpty(mergeResults)) {
      MergeResultMapper mergeResultMapper = new MergeResultMapper();
      connectorLogger.trace(EXITING, "merge");
      return mergeResultMapper.map(mergeResults[0]);
    }
    connectorLogger.warn("validate merge results", "merge results are empty", "An exception will be thrown");
    throw new ModuleException("Something went wrong while retrieving results from Salesforce", INVALID_RESPONSE);
  }

  @Override
  public List<MergeResult> multipleMerge(List<MergeRecord> records,
                                         Map<String, Object> requestHeaders,
                                         ReadTimeoutParams readTimeout) {
    checkRequestHeadersPreconditions(requestHeaders);
    ArrayList<MergeRequest> mergeRequests = new ArrayList<>();
    // Every record is validated and converted before any call is made. One invalid record
    // therefore aborts the whole batch without merging anything.
    for (MergeRecord mergeRecord : records) {
      if (CollectionUtils.isEmpty(mergeRecord.getRecordToMergeIds())) {
        throw new ModuleException("Given IDs fields contain " +
                                  "at least one invalid/missing IDs field.",
                                  INVALID_INPUT);
      }
      if (MapUtils.isEmpty(mergeRecord.getMasterRecord())) {
        throw new ModuleException("Primary Record should contain at least the Id and Type.",
                                  INVALID_INPUT);
      }
      // The case-insensitive copy accepts "Id", "ID", "Type" and similar spellings. The SObject
      // itself is still built from the original map with all its entries, and only the type name
      // is read from the copy.
      Map<String, Object> primaryRecordWithLowerCaseKeys =
          new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      primaryRecordWithLowerCaseKeys.putAll(mergeRecord.getMasterRecord());
      if (!primaryRecordWithLowerCaseKeys.containsKey("id") ||
          !primaryRecordWithLowerCaseKeys.containsKey("type")) {
        throw new ModuleException("Primary Record should contain at least the Id and Type.",
                                  INVALID_INPUT);
      }

      final SObject primaryRecord = mapToSObject(primaryRecordWithLowerCaseKeys.get("type").toString(),
                                                 mergeRecord.getMasterRecord(), null, readTimeout);
      final MergeRequest mergeRequest = new MergeRequest();
      mergeRequest.setMasterRecord(primaryRecord);
      mergeRequest.setRecordToMergeIds(mergeRecord.getRecordToMergeIds().toArray(new String[0]));
      // At most one additional-information entry is sent. It is built from the "name" and "value"
      // keys, and both must be Strings or the cast fails.
      if (mergeRecord.getAdditionalInformationMap() != null &&
          !mergeRecord.getAdditionalInformationMap().isEmpty()) {
        IAdditionalInformationMap[] iAdditionalInformationMap = new IAdditionalInformationMap[1];
        AdditionalInformationMap additionalInformationMap = new AdditionalInformationMap();
        additionalInformationMap.setName((String) mergeRecord.getAdditionalInformationMap().get("name"));
        additionalInformationMap.setValue((String) mergeRecord.getAdditionalInformationMap().get("value"));
        iAdditionalInformationMap[0] = additionalInformationMap;
        mergeRequest.setAdditionalInformationMap(iAdditionalInformationMap);
      }
      mergeRequests.add(mergeRequest);

    }
    com.sforce.soap.partner.MergeResult[] mergeResults =
        executeOverPartnerClient(conn -> conn.merge(mergeRequests.toArray(new MergeRequest[mergeRequests.size()])),
                                 requestHeaders, readTimeout);
    if (ArrayUtils.isNotEmpty(mergeResults)) {
      MultipleMergeResultMapper multipleMergeResultMapper = new MultipleMergeResultMapper();
      return multipleMergeResultMapper.map(asList(mergeResults));
    }
    throw new ModuleException("Something went wrong while retrieving results from Salesforce",
                              INVALID_RESPONSE);
  }

  /**
   * Retrieves records of the given type by their IDs.
   *
   * @param type                SObject type.
   * @param ids                 The IDs of the records that are being retrieved.
   * @param fields              The fields to retrieve.
   * @param requestHeaders      Request headers used to make the given requests.
   * @param readTimeout         Custom time-out period to wait for an answer from Salesforce.
   * @return An instance of {@link List<Map>}.
   */
  @Override
  public List<Map<String, Object>> retrieve(String type, List<String> ids, List<String> fields,
                                            Map<String, Object> requestHeaders,
                                            ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "retrieve");
    if (CollectionUtils.isEmpty(ids)) {
      connectorLogger.warn(VALIDATE_IDS, IDS_ARE_EMPTY, "An exception will be thrown");
      throw new ModuleException("Malformed ids on retrieve, you must specify at least one record id", INVALID_INPUT);
    }

    if (CollectionUtils.isEmpty(fields)) {
      connectorLogger.warn("validate fields", "fields are empty", "An exception will be thrown");
      throw new ModuleException("Malformed fieldList on retrieve, you must specify at least one field for which to retrieve values",
                                INVALID_INPUT);
    }

    String fiedsCommaDelimited = String.join(",", fields);
    String[] idsToRetrieve = ids.toArray(new String[0]);
    connectorLogger.debug("Executing action over partner client - retrieve");
    SObject[] sObjects = executeOverPartnerClient(connection -> connection.retrieve(fiedsCommaDelimited, type, idsToRetrieve),
                                                  requestHeaders, readTimeout);

    if (ArrayUtils.isNotEmpty(sObjects)) {
      connectorLogger.trace(EXITING, "retrieve");
      return convertSObjectsToListOfMap(sObjects, getConnection());
    }
    connectorLogger.warn("validate sObjects", "sObjects are empty", "An exception will be thrown");
    throw new ModuleException("Something went wrong while retrieving results from Salesforce", INVALID_RESPONSE);
  }

  /**
   * Deletes records from your organization’s data.
   *
   * @param ids           The IDs of the records you want to delete.
   * @param requestHeaders Request headers used to make the given requests.
   * @param readTimeout   Custom time-out period to wait for an answer from Salesforce.
   * @return An instance of {@link BulkOperationResult} of {@link Result}.
   */
  @Override
  public BulkOperationResult<Result> delete(List<String> ids,
                                            Map<String, Object> requestHeaders,
                                            ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "delete");
    checkRequestHeadersPreconditions(requestHeaders);
    // Headers are checked before IDs, so a null header map fails first.
    checkIdsPreconditions(ids);
    String[] idsList = ids.toArray(new String[0]);
    connectorLogger.debug("Executing action over partner client - delete");
    DeleteResult[] deleteResults =
        executeOverPartnerClient(conn -> conn.delete(idsList), requestHeaders, readTimeout);
    List<DeleteResult> listOfResults = Stream.of(ofNullable(deleteResults)
        .orElseThrow(() -> new ModuleException("Something went wrong while retrieving results from Salesforce",
                                               INVALID_RESPONSE)))
        .collect(Collectors.toList());
    DeleteResultMapper deleteResultMapper = new DeleteResultMapper();
    BulkOperationResultMapper<Result> bulkOperationResultMapper = new BulkOperationResultMapper<>();
    connectorLogger.trace(EXITING, "delete");
    return bulkOperationResultMapper.map(deleteResultMapper.map(listOfResults));
  }

  /**
   * Converts a Lead into an Account, Contact, or (optionally) an Opportunity.
   *
   * @param leadConvertRequest Info to add Lead to Account, Contact, or Opportunity.
   * @param requestHeaders     Request headers used to make the given requests.
   * @param readTimeout        Custom time-out period to wait for an answer from Salesforce.
   * @return An instance of {@link LeadConvertResult}.
   */
  @Override
  public LeadConvertResult convertLead(LeadConvertRequest leadConvertRequest,
                                       Map<String, Object> requestHeaders,
                                       ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "convert Lead");

    checkRequestHeadersPreconditions(requestHeaders);
    if (leadConvertRequest == null) {
      connectorLogger.warn("validate lead convert request", "lead convert request is null", "An exception will be thrown");
      throw new ModuleException("Lead convert info cannot be null", INVALID_INPUT);
    }

    LeadConvertMapper leadConvertMapper = new LeadConvertMapper();
    connectorLogger.debug("Executing action over partner client - convert Lead");
    // The related person-account record is converted inside the call. A null record yields a null
    // SObject rather than an error.
    com.sforce.soap.partner.LeadConvertResult[] leadConvertResults =
        executeOverPartnerClient(conn -> conn.convertLead(new LeadConvert[] {
            leadConvertMapper.map(leadConvertRequest,
                                  mapToSObject("Account",
                                               leadConvertRequest.getRelatedPersonAccountRecord(), null, readTimeout))
        }), requestHeaders,
                                 readTimeout);

    // Exactly one non-null result is expected for the single conversion sent. Anything else is
    // treated as an invalid response.
    if ((leadConvertResults != null) && (leadConvertResults.length == 1) && (leadConvertResults[0] != null)) {
      connectorLogger.trace(EXITING, "convert Lead");
      return leadConvertMapper.map(leadConvertResults[0]);
    }

    connectorLogger.warn("validate lead convert results", "lead convert results is null or more than one element was returned",
                         "An exception will be thrown");
    throw new ModuleException("Something went wrong while retrieving results from Salesforce", INVALID_RESPONSE);
  }

  /**
   * Returns a list of SObjects that are potential duplicates of the SObjects with the IDs that you pass in the request.
   *
   * @param ids            Primary Key IDs of the record(s) for which duplicates are returned. Can include
   *                       Id(s) from any supported custom address or custom object.
   * @param requestHeaders Request headers used to make the given requests.
   * @param readTimeout    Custom time-out period to wait for an answer from Salesforce.
   * @return An instance of {@link List<FindDuplicatesResult>}.
   */
  @Override
  public List<FindDuplicatesResult> findDuplicatesByIds(List<String> ids,
                                                        Map<String, Object> requestHeaders,
                                                        ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "find duplicates by ids");
    if (CollectionUtils.isEmpty(ids)) {
      connectorLogger.warn(VALIDATE_IDS, IDS_ARE_EMPTY, "An exception will be thrown");
      throw new ModuleException("Given IDs fields contain at least one invalid/missing IDs field.", INVALID_INPUT);
    }
    String[] idsToSearchDuplicatesFor = ids.toArray(new String[0]);
    connectorLogger.debug("Executing action over partner client - find duplicates by ids");
    com.sforce.soap.partner.FindDuplicatesResult[] apiResults =
        executeOverPartnerClient(client -> client.findDuplicatesByIds(idsToSearchDuplicatesFor),
                                 requestHeaders, readTimeout);
    List<com.sforce.soap.partner.FindDuplicatesResult> listOfResults = Stream.of(ofNullable(apiResults)
        .orElseThrow(() -> new ModuleException("Something went wrong while retrieving results from Salesforce",
                                               INVALID_RESPONSE)))
        .collect(Collectors.toList());

    FindDuplicatesResultMapper findDuplicatesResultMapper = new FindDuplicatesResultMapper();
    connectorLogger.trace(EXITING, "find duplicates by ids");
    return findDuplicatesResultMapper.map(listOfResults);
  }

  /**
   * Returns a list of SObjects that are potential duplicates of the SObjects that you pass in the request.
   *
   * @param criteria       A list of SObjects that contain search criteria, in a format similar to a Salesforce object. Fields
   *                       not utilized in the query can be excluded.
   * @param type           The SObject type of the given criteria.
   * @param requestHeaders Request headers used to make the given requests.
   * @param readTimeout    Custom time-out period to wait for an answer from Salesforce.
   * @return An instance of {@link List<FindDuplicatesResult>}.
   */
  @Override
  public List<FindDuplicatesResult> findDuplicates(List<Map<String, Object>> criteria, String type,
                                                   Map<String, Object> requestHeaders,
                                                   ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "find duplicates");
    // Each criterion is converted on its own, and a conversion failure is reported as
    // INVALID_INPUT for the whole request.
    ArrayList<SObject> sObjects = criteria.stream().map(criterion -> {
      try {
        return toSObject(type, criterion, null, null, readTimeout);
      } catch (SalesforceException e) {
        throw new ModuleException("Invalid request data", INVALID_INPUT, e);
      }
    }).collect(Collectors.toCollection(ArrayList::new));

    connectorLogger.debug("Executing action over partner client - find duplicates");
    com.sforce.soap.partner.FindDuplicatesResult[] apiResults =
        executeOverPartnerClient(client -> client.findDuplicates(sObjects.toArray(new SObject[sObjects.size()])),
                                 requestHeaders, readTimeout);
    List<com.sforce.soap.partner.FindDuplicatesResult> listOfResults = Stream.of(ofNullable(apiResults)
        .orElseThrow(() -> new ModuleException("Something went wrong while retrieving results from Salesforce",
                                               INVALID_RESPONSE)))
        .collect(Collectors.toList());

    FindDuplicatesResultMapper findDuplicatesResultMapper = new FindDuplicatesResultMapper();
    connectorLogger.trace(EXITING, "find duplicates");
    return findDuplicatesResultMapper.map(listOfResults);
  }

  /**
   * Creates or updates a PushTopic with the specified name. The PushTopic object represents a Streaming API topic.
   *
   * @param topicName   Name of the Streaming API topic to create.
   * @param query       SOQL statement to create the Streaming API generic features. The query determines which records
   *                    generate events based on changed fields. Salesforce uses the query to evaluate if the notification
   *                    message meets the specified criteria. If so, Salesforce pushes the message on the channel, and
   *                    notifies listening clients.
   * @param description A short description of the purpose for the topic. The description can contain linebreaks and quotes.
   *                    The description cannot contain backslashes or HTML/XML tags.
   * @param readTimeout Custom time-out period to wait for an answer from Salesforce.
   * @return An instance of {@link Result}.
   */
  @Override
  public Result publishTopic(String topicName, String query, String description, ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "publish topic");
    connectorLogger.debug("Executing action over partner client - publish topic");
    QueryResult result =
        executeOverPartnerClient(client -> client.query(format(TOPIC_QUERY, escapeSoqlLiteral(topicName))), null,
                                 readTimeout);
    SaveResult[] saveResults;
    // No existing topic with this name means a new one is created, with the session's API version.
    // Otherwise the first match is updated, and only Description and Query change, so Name and
    // ApiVersion stay as they were.
    if (result.getSize() == 0) {
      SObject pushTopic = new SObject();
      pushTopic.setType("PushTopic");
      pushTopic.setField("ApiVersion", getConnection().getApiVersion());

      if (description != null) {
        pushTopic.setField(DESCRIPTION, description);
      }
      pushTopic.setField("Name", topicName);
      pushTopic.setField("Query", query);
      connectorLogger.debug("Executing action over partner client - publish topic -> create topic");
      saveResults = executeOverPartnerClient(client -> client.create(new SObject[] {pushTopic}), null, readTimeout);
    } else {
      SObject oldTopic = result.getRecords()[0];
      SObject newTopic = new SObject();
      newTopic.setType(oldTopic.getType());
      newTopic.setId(oldTopic.getId());

      if (description != null) {
        newTopic.setField(DESCRIPTION, description);
      }
      newTopic.setField("Query", query);
      connectorLogger.debug("Executing action over partner client - publish topic -> update topic");
      saveResults = executeOverPartnerClient(client -> client.update(new SObject[] {newTopic}), null, readTimeout);
    }

    SaveResultMapper saveResultMapper = new SaveResultMapper();
    connectorLogger.trace(EXITING, "publish topic");
    //As the topic is unique we are expecting only one save result
    return saveResultMapper.map(saveResults[0]);
  }

  /**
   * Creates or updates a streaming channel for a generic event.
   *
   * @param channelName Name of the streaming event channel to create.
   * @param ownerId     The ID of the user who owns the channel.
   * @param description A short description of the purpose for the channel. The description can contain linebreaks and quotes.
   *                    The description cannot contain backslashes or HTML/XML tags.
   * @param readTimeout Custom time-out period to wait for an answer from Salesforce.
   * @return An instance of {@link Result}.
   */
  @Override
  public Result publishStreamingChannel(String channelName, String ownerId,
                                        String description, ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "publish streaming channel");
    connectorLogger.debug("Executing action over partner client - publish streaming channel");
    // The name is escaped because it is placed inside a quoted SOQL literal.
    QueryResult result =
        executeOverPartnerClient(client -> client.query(format(STREAMING_CHANNEL_QUERY, escapeSoqlLiteral(channelName))),
                                 null, readTimeout);
    List<SaveResult> saveResults;
    // Creates a channel when none has this name. Otherwise the first match is updated with only
    // Description and OwnerId, so the name never changes.
    if (result.getSize() == 0) {
      SObject streamingChannel = createStreamingChannel(channelName, description, ownerId);
      SObject[] sObjects = new SObject[] {streamingChannel};
      connectorLogger.debug("Executing action over partner client - publish streaming channel -> create sObjects");
      SaveResult[] createResults = executeOverPartnerClient(client -> client.create(sObjects), null, readTimeout);

      saveResults = Stream.of(ofNullable(createResults).orElseThrow(() -> new ModuleException("Something went wrong while retrieving results from Salesforce",
                                                                                             INVALID_RESPONSE)))
          .collect(Collectors.toList());
    } else {
      SObject newChannel = updateStreamingChannel(result, description, ownerId);
      SObject[] sObjects = new SObject[] {newChannel};
      connectorLogger.debug("Executing action over partner client - publish streaming channel -> update sObjects");
      SaveResult[] updateResults = executeOverPartnerClient(client -> client.update(sObjects), null, readTimeout);

      saveResults = Stream.of(ofNullable(updateResults).orElseThrow(() -> new ModuleException("Something went wrong while retrieving results from Salesforce",
                                                                                              INVALID_RESPONSE)))
          .collect(Collectors.toList());
    }

    SaveResultMapper saveResultMapper = new SaveResultMapper();
    connectorLogger.trace(EXITING, "publish streaming channel");
    // A single object is saved in either branch, so the first result is the only one.
    return saveResultMapper.map(saveResults.get(0));
  }

  /**
   * Sends a push notification message to subscribed apps.
   *
   * @param events         Data for generic events.
   * @param channelId      The generic streaming channel ID to publish to.
   * @param readTimeout    Custom time-out period to wait for an answer from Salesforce.
   * @return List of PushEventResult instances holding information about the creation. Indicates the success of
   *                       the creation in the isSuccess field. In case the request wasn't successful, a non-empty errors
   *                       field will provide additional information.
   */
  @Override
  public List<PushEventResult> pushGenericEvent(List<GenericStreamingEvent> events, String channelId,
                                                ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "push generic event");
    String payload;
    try {
      // The events are wrapped as {"pushEvents": [...]} for the streaming channel push endpoint.
      // Gson's default settings omit null-valued fields from each event.
      StringBuilder fullJsonString = new StringBuilder("{ \"pushEvents\": ");
      String jsonString = objectMapper.toJson(events);
      fullJsonString.append(jsonString).append("}");
      payload = fullJsonString.toString();
    } catch (JsonIOException e) {
      throw new InvalidRequestDataException("Invalid request data", e);
    }
    // The endpoint is built from the connection's base URL, API version and the channel ID, for
    // example <base>/services/data/v<version>/sobjects/StreamingChannel/<id>/push. The session ID
    // is sent as a bearer token.
    String serviceUrl =
        format("%s/services/data/v%s/sobjects/StreamingChannel/%s/push", getConnection().getBaseUrl(),
               getConnection().getApiVersion(), channelId);
    Map<String, String> headers = new HashMap<>();
    headers.put(CONTENT_TYPE, APPLICATION_JSON);
    headers.put(CHARSET, StandardCharsets.UTF_8.name());
    headers.put(ACCEPT_ENCODING, APPLICATION_JSON);
    headers.put(AUTHORIZATION, "Bearer " + getConnection().getSessionId());
    connectorLogger.debug(format("Sending Push Generic Events request to %s. Request payload is %s", serviceUrl, payload));
    InputStream body = new ByteArrayInputStream(payload.getBytes(StandardCharsets.UTF_8));
    String result;
    try {
      HttpResponse httpResponse =
          getConnection().send(serviceUrl, HttpConstants.Method.POST, body, headers, null, readTimeout);
      InputStream resultAsStream = ofNullable(httpResponse.getEntity())
          .map(HttpEntity::getContent)
          .orElse(null);
      result = IOUtils.toString(resultAsStream, StandardCharsets.UTF_8);
    } catch (IOException ex) {
      throw new SalesforceException(ex);
    }
    connectorLogger.debug(format("Received the following result: %s", result));
    try {
      // The response body must be a JSON array of push results. Malformed JSON is reported as
      // SalesforceException.
      Type listType = new TypeToken<List<PushEventResult>>() {}.getType();
      connectorLogger.trace(EXITING, "push generic event");
      return objectMapper.fromJson(result, listType);
    } catch (JsonSyntaxException e) {
      throw new SalesforceException("Unable to deserialize objects from JSON.", e);
    }
  }

  /**
   * Publishes a message to be consumed by a Platform Events service.
   *
   * @param platformEventName     The name of the platform event.
   * @param platformEventMessages The payload of the record.  This consists of an event object that contains all the
   *                               field information necessary to process the message.
   * @param requestHeaders Request headers used to make the given requests.
   * @param readTimeout           Custom time-out period to wait for an answer from Salesforce.
   * @return A list of saved events with the result of the saving.
   */
  @Override
  public List<Result> publishPlatformEventMessages(String platformEventName, List<Map<String, Object>> platformEventMessages,
                                                   Map<String, Object> requestHeaders, ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "publish platform event messages");
    checkRequestHeadersPreconditions(requestHeaders);
    SObject[] sObjectsToCreate = mapListOfMapToSObject(platformEventName, platformEventMessages, readTimeout);
    connectorLogger.debug("Executing action over partner client - publish platform event messages");
    SaveResult[] saveResults = executeOverPartnerClient(conn -> conn.create(sObjectsToCreate), requestHeaders, readTimeout);
    List<SaveResult> listOfResults =
        Stream.of(ofNullable(saveResults).orElseThrow(() -> new ModuleException("Something went wrong while retrieving " +
            "results from Salesforce", INVALID_RESPONSE))).collect(Collectors.toList());
    SaveResultMapper saveResultMapper = new SaveResultMapper();
    connectorLogger.trace(EXITING, "publish platform event messages");
    return saveResultMapper.map(listOfResults);
  }

  /**
   * Executes a query against the specified object and returns data that matches the specified criteria.
   *
   * @param query                                  A SQOL expression. If there exist replacement fields in the SQOL expression,
   *                                               they should be replaced with parameters with the given name following the
   *                                               syntax ':name'.
   * @param parameters                             Expression parameters are named parts of query that must follow the form
   *                                               ':attributeName' and this field expects a map where the key is the
   *                                               'attributeName' and value is the data that will replace any occurrence
   *                                               of those in the query filter if any.
   * @param escapeSpecialCharactersForParametersValue If validate given values for special characters should be done or not.
   * @param requestHeaders                         Request headers used to make the given requests.
   * @param readTimeout                            Custom time-out period to wait for an answer from Salesforce.
   * @return An instance of {@link QueryResult}.
   */
  @Override
  public QueryResult query(String query, Map<String, String> parameters,
                           boolean escapeSpecialCharactersForParametersValue,
                           Map<String, Object> requestHeaders,
                           ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "query");

    checkRequestHeadersPreconditions(requestHeaders);
    checkQueryDefinitionPreconditions(query, parameters);
    String soql = replacePlaceholders(query, parameters, escapeSpecialCharactersForParametersValue);
    connectorLogger.debug("Executing action over partner client - query");
    QueryResult queryResult =
        executeOverPartnerClient(partnerConnection -> {
          try {
            return partnerConnection.query(soql);
          } catch (ApiQueryFault | InvalidQueryLocatorFault e) {
            throw new InvalidRequestDataException(e.getExceptionMessage(), e);
          } catch (UnexpectedErrorFault e) {
            // Of the unexpected-error faults, only an invalid filter operator counts as bad input.
            // Every other code is rethrown unchanged, so executeOverPartnerClient handles it.
            if (e.getExceptionCode() == ExceptionCode.INVALID_QUERY_FILTER_OPERATOR) {
              throw new InvalidRequestDataException(e.getExceptionMessage(), e);
            } else {
              throw e;
            }
          }
        }, requestHeaders, readTimeout);
    connectorLogger.trace(EXITING, "query");

    return ofNullable(queryResult)
        .orElseThrow(() -> new ModuleException("Something went wrong while retrieving results from Salesforce", INVALID_RESPONSE));
  }

  /**
   * Executes a query against the specified object and returns all the records that match the specified criteria,
   * fetching every page of the result.
   *
   * @param query          A SQOL expression. If there exist replacement fields in the SQOL expression, they should
   *                       be replaced with parameters with the given name following the syntax ':name'.
   * @param parameters     Expression parameters are named parts of query that must follow the form ':attributeName' and this
   *                       field expects a map where the key is the 'attributeName' and value is the data that will replace any
   *                       occurrence of those in the query filter if any.
   * @param requestHeaders Request headers used to make the given requests.
   * @param readTimeout    Custom time-out period to wait for an answer from Salesforce.
   * @return An instance of {@link List<Map>}.
   */
  @Override
  public List<Map<String, Object>> nonPaginatedQuery(String query, Map<String, String> parameters,
                                                     Map<String, Object> requestHeaders,
                                                     ReadTimeoutParams readTimeout) {
    // Placeholder values are substituted without special-character escaping here.
    query = resolveQuerySpecialCases(query);
    QueryResult qResult = query(query, parameters, false, requestHeaders, readTimeout);
    return getResultsMap(requestHeaders, readTimeout, qResult);
  }

  /**
   * Collects every page into one list by following the query locator until isDone. All records are
   * held in memory before conversion. getSize is the total match count, so a size of 0 skips
   * paging entirely.
   */
  @NotNull
  private List<Map<String, Object>> getResultsMap(Map<String, Object> requestHeaders,
                                                  ReadTimeoutParams readTimeout,
                                                  QueryResult qResult) {
    List<SObject> results = Stream.of(qResult.getRecords()).collect(Collectors.toList());
    if (qResult.getSize() > 0) {
      connectorLogger.debug(format("First call to query returned %s records.", qResult.getSize()));
      while (!qResult.isDone()) {
        // Relies on queryMore returning a finished, empty result for a blank locator, so this loop
        // cannot spin on a missing locator.
        qResult = queryMore(qResult.getQueryLocator(), requestHeaders, readTimeout);
        connectorLogger.debug(format("Retrieved %s records.", qResult.getRecords().length));
        results.addAll(Stream.of(qResult.getRecords()).collect(Collectors.toList()));
      }
    }

    return convertSObjectsToListOfMap(results.toArray(new SObject[0]), getConnection());
  }

  /**
   * An empty parameter map is accepted. Only a null map or a blank query string is rejected.
   */
  private void checkQueryDefinitionPreconditions(String query, Map<String, String> parameters) {
    if (parameters == null) {
      throw new ModuleException("Query definition's parameters cannot be null.", INVALID_INPUT);
    }
    if (StringUtils.isBlank(query)) {
      throw new ModuleException("Query string is missing!", INVALID_INPUT);
    }
  }

  /**
   * Executes a query-all request against the specified object and returns data that matches the specified criteria.
   *
   * @param query                                  A SQOL expression. If there exist replacement fields in the SQOL expression,
   *                                               they should be replaced with parameters with the given name following the
   *                                               syntax ':name'.
   * @param parameters                             Expression parameters are named parts of query that must follow the form
   *                                               ':attributeName' and this field expects a map where the key is the
   *                                               'attributeName' and value is the data that will replace any occurrence
   *                                               of those in the query filter if any.
   * @param escapeSpecialCharactersForParametersValue If validate given values for special characters should be done or not.
   * @param requestHeaders                         Request headers used to make the given requests.
   * @param readTimeout                            Custom time-out period to wait for an answer from Salesforce.
   * @return An instance of {@link QueryResult}.
   */
  @Override
  public QueryResult queryAll(String query, Map<String, String> parameters,
                              boolean escapeSpecialCharactersForParametersValue,
                              Map<String, Object> requestHeaders,
                              ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "query all");

    checkRequestHeadersPreconditions(requestHeaders);
    checkQueryDefinitionPreconditions(query, parameters);
    String soql = replacePlaceholders(query, parameters, escapeSpecialCharactersForParametersValue);
    connectorLogger.debug("Executing action over partner client - query all");
    QueryResult queryResult = executeOverPartnerClient(partnerConnection -> {
      try {
        return partnerConnection.queryAll(soql);
      } catch (ApiQueryFault | InvalidQueryLocatorFault e) {
        throw new InvalidRequestDataException("Invalid request data", e);
      }
    }, requestHeaders, readTimeout);
    connectorLogger.trace(EXITING, "query all");

    return ofNullable(queryResult)
        .orElseThrow(() -> new ModuleException("Something went wrong while retrieving results from Salesforce", INVALID_RESPONSE));
  }

  /**
   * Retrieves the next batch of records of a previous query. A blank locator yields an empty, finished result.
   *
   * @param queryLocator   The query locator returned by a previous query call.
   * @param requestHeaders Request headers used to make the given requests.
   * @param readTimeout    Custom time-out period to wait for an answer from Salesforce.
   * @return An instance of {@link QueryResult}.
   */
  @Override
  public QueryResult queryMore(String queryLocator, Map<String, Object> requestHeaders, ReadTimeoutParams readTimeout) {
    checkRequestHeadersPreconditions(requestHeaders);
    QueryResult queryResult = null;
    // This lets paging callers stop cleanly when no locator is left.
    if (StringUtils.isBlank(queryLocator)) {
      QueryResult emptyResult = new QueryResult();
      emptyResult.setDone(true);
      emptyResult.setQueryLocator(null);
      emptyResult.setSize(0);
      emptyResult.setRecords(new ISObject[0]);
      return emptyResult;
    } else {
      queryResult = executeOverPartnerClient(partnerConnection -> {
        try {
          return partnerConnection.queryMore(queryLocator);
        } catch (ApiQueryFault | InvalidQueryLocatorFault e) {
          throw new InvalidRequestDataException("Invalid request data", e);
        }
      }, requestHeaders, readTimeout);
    }

    return ofNullable(queryResult)
        .orElseThrow(() -> new ModuleException("Something went wrong while retrieving results from Salesforce", INVALID_RESPONSE));
  }

  /**
   * Executes the search specified in the SOSL string and returns the specified searchRecords.
   *
   * @param search      A SOSL expression. If there exist replacement fields in the SOSL expression, they should be replaced
   *                    with parameters with the given name following the syntax ':name'.
   * @param parameters  Expression parameters are named parts of query that must follow the form ':attributeName' and this
   *                    field expects a map where the key is the 'attributeName' and value is the data that will replace any
   *                    occurrence of those in the query filter if any.
   * @param readTimeout Custom time-out period to wait for an answer from Salesforce.
   * @return An instance of {@link SearchResult}.
   */
  @Override
  public SearchResult search(String search, Map<String, String> parameters, Map<String, Object> requestHeaders,
                             ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "search");
    checkRequestHeadersPreconditions(requestHeaders);
    if (parameters == null) {
      connectorLogger.warn("validate parameters", "parameters are null", "An exception will be thrown");
      throw new ModuleException("Search parameters cannot be null", INVALID_INPUT);
    }

    if (StringUtils.isBlank(search)) {
      connectorLogger.warn("validate template", "template is blank", "An exception will be thrown");
      throw new ModuleException("Search string is missing!", INVALID_INPUT);
    }

    // Search placeholders are always substituted without escaping.
    String soql = replacePlaceholders(search, parameters, false);
    connectorLogger.debug("Executing action over partner client - search");
    com.sforce.soap.partner.SearchResult searchResult = executeOverPartnerClient(conn -> conn.search(soql), requestHeaders,
                                                                                 readTimeout);
    SearchResultMapper searchResultMapper = new SearchResultMapper(getConnection());
    connectorLogger.trace(EXITING, "search");
    return ofNullable(searchResultMapper.map(searchResult))
        .orElseThrow(() -> new ModuleException("Something went wrong while retrieving results from Salesforce",
                                               INVALID_RESPONSE));
  }

  /**
   * Retrieves personal information for the user associated with the current session.
   *
   * @param readTimeout Custom time-out period to wait for an answer from Salesforce.
   * @return An instance of GetUserInfoResult.
   */
  @Override
  public GetUserInfoResult getUserInfo(ReadTimeoutParams readTimeout) {
    com.sforce.soap.partner.GetUserInfoResult getUserInfoResult =
        executeOverPartnerClient(PartnerConnection::getUserInfo, null, readTimeout);
    GetUserInfoResultMapper getUserInfoResultMapper = new GetUserInfoResultMapper();
    return getUserInfoResultMapper.map(getUserInfoResult);
  }

  /**
   * Resets a user password.
   *
   * @param userId      Id of the user to reset the password to. When null, the user of the current session is used.
   * @param readTimeout Custom time-out period to wait for an answer from Salesforce.
   * @return An instance of ResetPasswordResult.
   */
  @Override
  public ResetPasswordResult resetPassword(String userId, ReadTimeoutParams readTimeout) {
    com.sforce.soap.partner.ResetPasswordResult resetPasswordResult =
        executeOverPartnerClient(conn -> conn.resetPassword(ofNullable(userId).orElse(conn.getUserInfo().getUserId())), null,
                                 readTimeout);
    ResetPasswordResultMapper resetPasswordResultMapper = new ResetPasswordResultMapper();
    return resetPasswordResultMapper.map(resetPasswordResult);
  }

  @Override
  public GetUpdatedResult getUpdated(String type, LocalDateTime start, LocalDateTime end,
                                     ReadTimeoutParams readTimeout) {
    // Both bounds are required and start may not be after end, though equal bounds are allowed.
    // The bounds are read as UTC.
    if ((start == null) || (end == null) || start.isAfter(end)) {
      throw new ModuleException("Given fields contain at least one invalid/missing field.", INVALID_INPUT);
    }

    com.sforce.soap.partner.GetUpdatedResult getUpdatedResult =
        executeOverPartnerClient(conn -> conn.getUpdated(type, GregorianCalendar.from(start.atZone(ZoneOffset.UTC)),
                                                         GregorianCalendar.from(end.atZone(ZoneOffset.UTC))),
                                 null,
                                 readTimeout);
    GetUpdatedResultMapper getUpdatedResultMapper = new GetUpdatedResultMapper();
    return getUpdatedResultMapper.map(getUpdatedResult);
  }

  @Override
  public GetDeletedResult getDeleted(String type, LocalDateTime start, LocalDateTime end,
                                     ReadTimeoutParams readTimeout) {
    // Both bounds are required and start may not be after end, though equal bounds are allowed.
    // The bounds are read as UTC.
    if ((start == null) || (end == null) || start.isAfter(end)) {
      throw new ModuleException("Given fields contain at least one invalid/missing field.", INVALID_INPUT);
    }

    com.sforce.soap.partner.GetDeletedResult getDeletedResult =
        executeOverPartnerClient(conn -> conn.getDeleted(type, GregorianCalendar.from(start.atZone(ZoneOffset.UTC)),
                                                         GregorianCalendar.from(end.atZone(ZoneOffset.UTC))),
                                 null,
                                 readTimeout);
    GetDeletedResultMapper getDeletedResultMapper = new GetDeletedResultMapper();
    return getDeletedResultMapper.map(getDeletedResult);
  }

  @Override
  public void setPassword(String userId, String password, ReadTimeoutParams readTimeout) {
    executeOverPartnerClient(conn -> conn.setPassword(userId, password), null, readTimeout);
  }

  @Override
  public LocalDateTime getServerTimestamp(ReadTimeoutParams readTimeout) {
    // The server time is returned as a UTC wall-clock time without a zone.
    return executeOverPartnerClient(conn -> (conn.getServerTimestamp().getTimestamp()).toInstant().atZone(ZoneOffset.UTC)
        .toLocalDateTime(), null, readTimeout);
  }

  @Override
  public void changeOwnPassword(String oldPassword, String newPassword, ReadTimeoutParams readTimeout) {
    executeOverPartnerClient(conn -> conn.changeOwnPassword(oldPassword, newPassword), null, readTimeout);
  }

  /**
   * Rewrites count() to count(Id), case-insensitively. Pattern.quote is needed because the
   * parentheses would otherwise be read as a regex group. A plain count() query returns only a
   * size with no records, which getResultsMap would turn into an empty list.
   */
  private String resolveQuerySpecialCases(String query) {
    if (StringUtils.containsIgnoreCase(query, "count()")) {
      return query.replaceAll("(?i)" + Pattern.quote("count()"), "count(Id)");
    }
    return query;
  }

  /**
   * Backslashes must be escaped before quotes. Otherwise the backslash added in front of each
   * quote would itself be doubled. For example, a'b becomes a\'b, and a\b becomes a\\b.
   */
  private static String escapeSoqlLiteral(String value) {
    // Escapes backslashes and single quotes so the value stays inside the quoted SOQL literal
    return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
  }

  private SObject createStreamingChannel(String channelName, String description, String ownerId) {
    final SObject streamingChannel = new SObject();
    streamingChannel.setType("StreamingChannel");
    if (description != null) {
      streamingChannel.setField(DESCRIPTION, description);
    }
    if (ownerId != null) {
      streamingChannel.setField("OwnerId", ownerId);
    }
    streamingChannel.setField("Name", channelName);
    return streamingChannel;
  }

  private SObject updateStreamingChannel(QueryResult result, String description, String ownerId) {
    SObject oldChannel = result.getRecords()[0];
    SObject newChannel = new SObject();
    newChannel.setType(oldChannel.getType());
    newChannel.setId(oldChannel.getId());
    if (description != null) {
      newChannel.setField(DESCRIPTION, description);
    }
    if (ownerId != null) {
      newChannel.setField("OwnerId", ownerId);
    }
    return newChannel;
  }

  /**
   * Conversion failures become INVALID_INPUT, so callers never see SalesforceException from record
   * mapping.
   */
  private SObject[] mapListOfMapToSObject(String type, List<Map<String, Object>> data, ReadTimeoutParams readTimeout) {
    try {
      SObject[] sObjectsToCreate = toSObjectList(type, data, getConnection().getReferencedParams(), readTimeout);
      return sObjectsToCreate;
    } catch (SalesforceException e) {
      throw new ModuleException("Input data does not have the right structure so it can not be converted to SObject.",
                                INVALID_INPUT, e);
    }
  }

  /**
   * Null data yields a null SObject instead of an error.
   */
  private SObject mapToSObject(String type, Map<String, Object> data, String parentType,
                               ReadTimeoutParams readTimeoutParams) {

    SObject sObjectToCreate = null;
    if (data != null) {
      try {
        sObjectToCreate = toSObject(type, data, null, parentType, readTimeoutParams);
      } catch (SalesforceException e) {
        throw new ModuleException("Input data does not have the right structure so it can not be converted to SObject.",
                                  INVALID_INPUT, e);
      }
    }

    return sObjectToCreate;
  }

  /**
   * Only null is rejected, and it raises NullPointerException rather than ModuleException. An
   * empty map is allowed.
   */
  protected void checkRequestHeadersPreconditions(Map<String, Object> requestHeaders) {
    Objects.requireNonNull(requestHeaders, "Request headers cannot be null.");
  }

  private void checkIdsPreconditions(List<String> ids) {
    // Only null is rejected here. An empty list is passed on to the delete call.
    if (ids == null) {
      throw new ModuleException("Ids list cannot be null or empty", INVALID_INPUT);
    }
  }

  /**
   * The output array keeps the order of the input maps, so results can be matched back by index.
   */
  private SObject[] toSObjectList(String type, List<Map<String, Object>> objects, Map<String, Map<String, String>> refToObjNameMap,
                                  ReadTimeoutParams readTimeout) {
    final SObject[] sobjects = new SObject[objects.size()];
    int s = 0;
    for (Map<String, Object> map : objects) {
      sobjects[s] = toSObject(type, map, refToObjNameMap, null, readTimeout);
      s++;
    }
    return sobjects;
  }

  /**
   * Describe results are cached per type name on the connection. Each parent type is described at
   * most once while the cached entry exists. Top-level records (parentType null) get an empty
   * field array, so they never trigger a describe call.
   */
  private Field[] getPartnerConnectionFields(String parentType, ReadTimeoutParams readTimeout) {
    Field[] partnerConnectionFields = new Field[0];
    if (parentType != null) {
      if (getConnection().getObjectFieldsByTypeCache().get(parentType) != null) {
        partnerConnectionFields = getConnection().getObjectFieldsByTypeCache().get(parentType);
      } else {
        final DescribeSObjectResult describeSObjectResult =
            executeOverPartnerClient(partnerConnection -> partnerConnection.describeSObject(parentType), null, readTimeout);
        getConnection().getObjectFieldsByTypeCache().put(parentType, describeSObjectResult.getFields());
        partnerConnectionFields = describeSObjectResult.getFields();
      }
    }
    return partnerConnectionFields;
  }

  public SObject toSObject(String type, Map<String, Object> map, Map<String, Map<String, String>> referenceTypes,
                           String parentType, ReadTimeoutParams readTimeout) {
    SObject sObject = new SObject();
    Field[] partnerConnectionFields = getPartnerConnectionFields(parentType, readTimeout);
    sObject.setType(resolveTypeName(type, map, referenceTypes, parentType, partnerConnectionFields));
    // This applies only to nested records that carry no explicit "type" key. If the parent's first
    // custom "__r"/"__c" relationship field references several object types, the record cannot be
    // typed, so it fails here. Only the first matching field of the parent is inspected, whichever
    // key this record came from.
    if ((parentType != null) && !map.containsKey("type")) {
      List<Field> relationshipFields =
          Arrays.stream(partnerConnectionFields)
              .filter(field -> (field.getRelationshipName() != null) && (field.getName() != null)
                  && !field.getRelationshipName().equals(field.getName())
                  && field.getRelationshipName().endsWith(CUSTOM_REFERENCE_POSTFIX)
                  && field.getName().endsWith(CUSTOM_OBJECT_POSTFIX))
              .collect(Collectors.toList());
      relationshipFields.stream().findFirst().ifPresent(field -> {
        if (field.getReferenceTo().length > 1) {
          throw new SalesforceException("Please specify the type of the object.");
        }
      });
    }
    for (Entry<String, Object> entry : map.entrySet()) {
      String key = entry.getKey();
      // "fieldsToNull" is reserved: it is never sent as a field and instead names the fields to
      // clear. Its value must be a List of field names or a String[]. Any other type fails the
      // cast in getFieldsToNull.
      if (key.equals(FIELDS_TO_NULL_ATTR)) {
        List<String> fieldsToNull = getFieldsToNull(entry);
        sObject.setFieldsToNull(fieldsToNull.toArray(new String[0]));
      } else if (isAttachement(type, key)) {
        sObject.setField(key, getAttachementValue(entry));
      } else if (isSimpleField(entry.getValue())) {
        setSobjectSimpleFields(sObject, key, entry.getValue());
      } else if (entry.getValue() instanceof Map) {
        // A nested map becomes a related SObject. The map key is used as the relationship name,
        // and the current type becomes the parent whose describe drives type resolution. Keys are
        // stringified first because nested maps may arrive with non-String keys.
        sObject.setField(key, toSObject(key, toSObjectMap((Map) entry.getValue()), referenceTypes, type, readTimeout));
      } else if (entry.getValue() instanceof List) {
        // List values are sent as a String array, so every element must be a String. A non-String
        // element makes toArray throw ArrayStoreException.
        List<Object> values = (List) entry.getValue();
        sObject.setField(key, values.toArray(new String[values.size()]));
      } else {
        sObject.setField(key, entry.getValue());
      }
    }
    return sObject;
  }

  /**
   * Only these types get converted. Everything else that is not a Map or a List is set as-is.
   */
  private static boolean isSimpleField(Object value) {
    return (value instanceof LocalDate) || (value instanceof LocalDateTime) || (value instanceof ZonedDateTime)
        || (value instanceof OffsetTime) || (value instanceof java.lang.Long);
  }

  /**
   * Converts the java.time and Long values picked out by isSimpleField into the types the partner
   * API serializes.
   */
  private static void setSobjectSimpleFields(SObject sObject, String key, Object value) {
    if (value instanceof LocalDate) {
      LocalDate jodaDate = (LocalDate) value;
      // A date is pinned to midnight GMT, so the calendar day is the same whatever the JVM's
      // default zone is.
      final Date dateValue = Date.from((jodaDate.atStartOfDay(ZoneId.of("GMT"))).toInstant());
      sObject.setField(key, dateValue);
    } else if (value instanceof LocalDateTime) {
      LocalDateTime jodaDateTime = (LocalDateTime) value;
      // A LocalDateTime is interpreted in the JVM default zone, so the instant sent depends on the
      // host. For example, 10:00 on a JVM at UTC+2 becomes 08:00 UTC. getUpdated and getDeleted
      // use UTC instead.
      final GregorianCalendar calendar = GregorianCalendar.from(jodaDateTime.atZone(ZoneId.systemDefault()));
      sObject.setField(key, calendar);
    } else if (value instanceof ZonedDateTime) {
      final GregorianCalendar calendar = GregorianCalendar.from((ZonedDateTime) value);
      sObject.setField(key, calendar);
    } else if (value instanceof OffsetTime) {
      OffsetTime offsetTime = (OffsetTime) value;

      // Only hour, minute, second and millisecond are copied into a calendar in the default zone.
      // The offset of the OffsetTime is ignored, and the date part stays the current day.
      GregorianCalendar calendar = new GregorianCalendar();
      calendar.setTimeZone(TimeZone.getDefault());
      calendar.set(GregorianCalendar.HOUR_OF_DAY, offsetTime.getHour());
      calendar.set(GregorianCalendar.MINUTE, offsetTime.getMinute());
      calendar.set(GregorianCalendar.SECOND, offsetTime.getSecond());
      // Nanoseconds are truncated to milliseconds. For example, 123456789 ns becomes 123 ms.
      calendar.set(GregorianCalendar.MILLISECOND, offsetTime.getNano() / 1000000);
      final Time time = new Time(calendar);
      sObject.setField(key, time);
    } else if (value instanceof java.lang.Long) {
      // Long values are sent as doubles, for example 5 becomes 5.0. Integers and other numbers are
      // not matched by isSimpleField and go through unchanged.
      sObject.setField(key, Double.parseDouble(String.valueOf(value)));
    }
  }

  /**
   * Binary fields accept an InputStream, which is read fully into memory, or a byte[] used as-is,
   * or a Base64 String, which is decoded. Any other type is rejected with SalesforceException. An
   * invalid Base64 string makes the decoder throw IllegalArgumentException.
   */
  private byte[] getAttachementValue(Entry<String, Object> entry) {
    byte[] attachValue;
    if (entry.getValue() instanceof InputStream) {
      attachValue = org.mule.runtime.core.api.util.IOUtils.toByteArray((InputStream) entry.getValue());
    } else if (entry.getValue() instanceof byte[]) {
      attachValue = (byte[]) entry.getValue();
    } else if (entry.getValue() instanceof String) {
      attachValue = Base64.getDecoder().decode((String) entry.getValue());
    } else {
      throw new SalesforceException(ATTACHMENT_EXCEPTION);
    }
    return attachValue;
  }

  /**
   * Only Attachment.Body and ContentVersion.VersionData are treated as binary. The comparison is
   * exact and case-sensitive.
   */
  private boolean isAttachement(String type, String key) {
    return (ATTACHMENT.equals(type) && BODY.equals(key)) ||
        (CONTENT_VERSION.equals(type) && VERSION_DATA.equals(key));
  }

  private static List<String> getFieldsToNull(Entry<String, Object> entry) {
    return entry.getValue() instanceof List ? (List) entry.getValue() : Arrays.asList((String[]) entry.getValue());
  }

  /**
   * Resolves the Salesforce type of a nested record from its relationship key. A top-level record
   * (parentType null) keeps the given type. A key ending in "__r" is looked up in a per-parent map
   * of custom relationship names to their first referenced type. Any other key is matched against
   * the parent's standard relationship names. A key that matches nothing keeps its own name as the
   * type. For example, key "Account__r" under parent "Contact", with a field "Account__c" whose
   * relationship name is "Account__r" and which references "Account", resolves to "Account".
   */
  private String resolveTypeName(String type, Map<String, Object> objectDetails,
                                 Map<String, Map<String, String>> referenceTypes, String parentType,
                                 Field[] partnerConnectionFields) {
    String objectType = type;
    if (parentType == null) {
      return objectType;
    }
    if (type.endsWith(CUSTOM_REFERENCE_POSTFIX)) {
      // The map for a parent type is built once and then reused from referenceTypes for every
      // later record with the same parent. Only fields whose name ends in "__c" and whose
      // relationship name ends in "__r" and differs from the name are kept. Each one maps to
      // getReferenceTo()[0], so later referenced types of a polymorphic field are dropped here.
      referenceTypes.computeIfAbsent(parentType, k -> {
        Map<String, String> sObjectDict = new HashMap<>();
        Arrays.stream(partnerConnectionFields).filter(field -> (field.getRelationshipName() != null) && (field.getName() != null)
            && !field.getRelationshipName().equals(field.getName())
            && field.getRelationshipName().endsWith(CUSTOM_REFERENCE_POSTFIX)
            && field.getName().endsWith(CUSTOM_OBJECT_POSTFIX))
            .forEach(field -> {
              String s = sObjectDict.put(field.getRelationshipName(), field.getReferenceTo()[0]);
            });
        return sObjectDict;
      });
      Map<String, String> fd = referenceTypes.get(parentType);
      objectType = fd.containsKey(objectType) ? fd.get(objectType) : objectType;
    } else {
      Optional<Field> relationshipField =
          Arrays.stream(partnerConnectionFields).filter(field -> (field.getRelationshipName() != null)
              && (field.getName() != null)
              && field.getRelationshipName().equals(type))
              .findFirst();
      if (relationshipField.isPresent()) {
        // A standard relationship that can point to more than one object type cannot be resolved
        // without an explicit "type" entry in the nested map. In that case the request is rejected
        // as invalid input. Without the check the first referenced type would be picked silently.
        if ((relationshipField.get().getReferenceTo().length > 1) && !objectDetails.containsKey("type")) {
          throw new ModuleException("Polymorphic relationship. Please specify the type of the referenced object.",
                                    INVALID_INPUT);
        }
        objectType = relationshipField.get().getReferenceTo()[0];
      }
    }
    return objectType;
  }

  /**
   * Keys are converted with toString. Two keys with the same string form collapse into one entry,
   * and the last one iterated wins.
   */
  private Map<String, Object> toSObjectMap(Map<Object, Object> map) {
    Map<String, Object> sObjectMap = new HashMap<>();

    for (Map.Entry<Object, Object> entry : map.entrySet()) {
      sObjectMap.put(entry.getKey().toString(), entry.getValue());
    }
    return sObjectMap;
  }
}
