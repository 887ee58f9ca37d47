/*
 * Provides the connector's metadata operations over one shared connection. Describe calls go
 * through the partner client, and every other operation goes through the metadata client; each
 * call passes the caller's request headers and read timeout to the inherited execute helpers. Raw
 * SOAP results are turned into the connector's API types by a new mapper created on each call.
 * Deploy and retrieve start an asynchronous job, keep its id and poll its status with a doubling
 * sleep until it reports done or the poll limit is hit. Create, update and upsert turn request
 * maps into Metadata objects by reflection, and read turns returned records back into maps.
 */
package org.mule.extension.salesforce.internal.service;

import static java.lang.String.join;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.apache.commons.lang3.ArrayUtils.isNotEmpty;
import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.ENTERING;
import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.EXITING;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.newInstance;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.INVALID_INPUT;
import static org.mule.extension.salesforce.internal.metadata.util.MetadataServiceUtil.getMetadataObjects;
import static org.mule.extension.salesforce.internal.metadata.util.MetadataServiceUtil.setUnpackaged;
import static org.mule.runtime.extension.api.error.MuleErrors.RETRY_EXHAUSTED;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.sforce.soap.metadata.AsyncResult;
import com.sforce.soap.metadata.DeleteResult;
import com.sforce.soap.metadata.DeployOptions;
import com.sforce.soap.metadata.DeployResult;
import com.sforce.soap.metadata.ListMetadataQuery;
import com.sforce.soap.metadata.Metadata;
import com.sforce.soap.metadata.ReadResult;
import com.sforce.soap.metadata.RetrieveMessage;
import com.sforce.soap.metadata.RetrieveRequest;
import com.sforce.soap.metadata.RetrieveResult;
import com.sforce.soap.metadata.RetrieveStatus;
import com.sforce.soap.metadata.SaveResult;
import com.sforce.soap.metadata.UpsertResult;
import com.sforce.soap.partner.PartnerConnection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.salesforce.api.metadata.DeployMetadataRequest;
import org.mule.extension.salesforce.api.metadata.DescribeGlobalResult;
import org.mule.extension.salesforce.api.metadata.DescribeMetadataResult;
import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.api.metadata.FileProperties;
import org.mule.extension.salesforce.api.metadata.MetadataResult;
import org.mule.extension.salesforce.api.metadata.UpsertMetadataResult;
import org.mule.extension.salesforce.internal.connection.ForceWSCConnection;
import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;
import org.mule.extension.salesforce.internal.mapper.DeleteMetadataResultMapper;
import org.mule.extension.salesforce.internal.mapper.DescribeGlobalResultMapper;
import org.mule.extension.salesforce.internal.mapper.DescribeMetadataResultMapper;
import org.mule.extension.salesforce.internal.mapper.DescribeSObjectMapper;
import org.mule.extension.salesforce.internal.mapper.FilePropertiesMapper;
import org.mule.extension.salesforce.internal.mapper.SaveMetadataResultMapper;
import org.mule.extension.salesforce.internal.mapper.UpsertMetadataResultMapper;
import org.mule.extension.salesforce.internal.metadata.util.enums.MetadataOperationType;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.soap.MetadataType;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.extension.api.exception.ModuleException;

/**
 * Keeps no instance fields of its own; getConnection() supplies the API version used by describe,
 * list and retrieve.
 */
public class MetadataServiceImpl extends ForceWSCService implements MetadataService {

  /**
   * Shared by all instances; each public method logs ENTERING and EXITING trace pairs and logs a
   * warn entry right before each exception it throws.
   */
  private static final ConnectorLogger connectorLogger = newInstance(MetadataServiceImpl.class);
  /**
   * Reason text reused in the warn logs of the reflection mapping steps in create/update, upsert
   * and read.
   */
  private static final String A_REFLECTION_RELATED_EXCEPTION_HAS_OCCURRED = "a reflection related exception has occurred";
  // Limit on the number of types that can be passed to describeSObjects() in a list.
  public static final int SFDC_SINGLE_DESCRIBE_TYPES_SET_MAX_SIZE = 100;
  /**
   * Trace label written on entry to describeSObject and on exit from describeSObjects.
   */
  public static final String DESCRIBE_SOBJECT = "describe SObject";

  /**
   * The connection is handed to ForceWSCService, whose execute helpers run every remote call in
   * this class.
   */
  public MetadataServiceImpl(ForceWSCConnection connection) {
    super(connection);
  }

  /**
   * Retrieves detailed metadata from sObject.
   *
   * @param sObjectType type of SObject instance to get information from
   * @param requestHeaders parameters to be sent to Salesforce. If no headers have been given, this parameter should be null
   * @param readTimeout parameters to configure read timeout
   * @return {@link DescribeSObjectResult} instance with details like label, id, createable, updateable
   */
  @Override
  public DescribeSObjectResult describeSObject(String sObjectType, Map<String, Object> requestHeaders,
                                               ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, DESCRIBE_SOBJECT);

    connectorLogger.debug("Executing action over partner client - describe sObject");

    // The type name goes to the partner connection unchanged; the lambda runs with the given
    // headers and timeout.
    com.sforce.soap.partner.DescribeSObjectResult describeSObjectResult =
        executeOverPartnerClient(partnerConnection -> partnerConnection.describeSObject(sObjectType), requestHeaders, readTimeout);

    DescribeSObjectMapper describeSObjectMapper = new DescribeSObjectMapper();

    connectorLogger.trace(EXITING, DESCRIBE_SOBJECT);
    // The exit trace is logged before mapping, so a mapping failure still shows an EXITING entry.
    return describeSObjectMapper.map(describeSObjectResult);
  }

  /**
   * Retrieves detailed metadata from one or more SObjects.
   *
   * @param sObjectTypes sObject types to prepare the describe operation on
   * @param requestHeaders parameters to be sent to Salesforce. If no headers have been given, this parameter should be null
   * @param readTimeout parameters to configure read timeout
   * @return list of {@link DescribeSObjectResult} on each Object, containing
   *         details like label, id, createable, updateable and so on, of this sObject.
   */
  @Override
  public List<DescribeSObjectResult> describeSObjects(Set<String> sObjectTypes, Map<String, Object> requestHeaders,
                                                      ReadTimeoutParams readTimeout) {
    connectorLogger.debug("Getting the describeSObjects for types: " + join("", sObjectTypes));
    connectorLogger.trace(ENTERING, "describe SObjects");

    connectorLogger.debug("Executing action over partner client - describe sObjects");

    // Sized for the number of requested types.
    final List<com.sforce.soap.partner.DescribeSObjectResult> describeSObjectResults = new ArrayList<>(sObjectTypes.size());

    // Splits the set into chunks of at most 100 types. For example, 250 types give three remote
    // calls of 100, 100 and 50. An empty set makes no call and returns an empty list. Which types
    // share a call depends on the set's iteration order.
    for (List<String> partition : Iterables.partition(sObjectTypes, SFDC_SINGLE_DESCRIBE_TYPES_SET_MAX_SIZE)) {

      // partition.size() sizes the array passed to describeSObjects, one remote call per chunk.
      com.sforce.soap.partner.DescribeSObjectResult[] describedPartition =
          executeOverPartnerClient(partnerConnection -> partnerConnection
              .describeSObjects(partition.toArray(new String[partition.size()])), requestHeaders, readTimeout);

      // Results are appended chunk by chunk, so their order follows the partition order.
      describeSObjectResults.addAll(Lists.newArrayList(describedPartition));

    }

    final DescribeSObjectMapper describeSObjectMapper = new DescribeSObjectMapper();

    connectorLogger.trace(EXITING, DESCRIBE_SOBJECT);
    // One mapper converts every collected result, and the list keeps the same order.
    return describeSObjectResults.stream().map(describeSObjectMapper::map).collect(Collectors.toList());

  }

  /**
   * Retrieve a list of available objects.
   * 
   * @param requestHeaders parameters to be sent to Salesforce. If no headers have been given, this parameter should be null
   * @param readTimeout parameters to configure read timeout
   * @return {@link DescribeGlobalResult} instance with details like sObjects, encoding and so on
   */
  @Override
  public DescribeGlobalResult describeGlobal(Map<String, Object> requestHeaders, ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "describe global");

    connectorLogger.debug("Executing action over partner client - describe global");

    // The method reference calls describeGlobal on the partner connection with no arguments.
    com.sforce.soap.partner.DescribeGlobalResult describeGlobalResult =
        executeOverPartnerClient(PartnerConnection::describeGlobal, requestHeaders, readTimeout);

    DescribeGlobalResultMapper describeGlobalResultMapper = new DescribeGlobalResultMapper();

    connectorLogger.trace(EXITING, "describe global");
    return describeGlobalResultMapper.map(describeGlobalResult);
  }

  /**
   * Deploys a zipped metadata package. It reads the request stream into memory, starts the deploy,
   * polls until done, and throws if the deployment failed. It returns nothing on success.
   */
  @Override
  public void deployMetadata(DeployMetadataRequest deployMetadataRequest, Map<String, Object> requestHeaders,
                             ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "deploy metadata");

    // Checked before getStream() is called on the request; a null request gives an INVALID_INPUT
    // error instead of a NullPointerException.
    if (deployMetadataRequest == null) {
      connectorLogger.warn("validate deploy metadata request", "deploy metadata request is null", "An exception will be thrown");
      throw new ModuleException("Deploy Metadata request should not be null", INVALID_INPUT);
    }

    // A null stream is rejected here, so toByteArray below always gets a stream.
    checkDeployMetadataRequestPreconditions(deployMetadataRequest.getStream());
    try {
      // The whole zip is held in memory; a read failure lands in the IOException handler below.
      byte[] zipBytes = IOUtils.toByteArray(deployMetadataRequest.getStream());
      DeployOptions deployOptions = new DeployOptions();
      // No retrieve is requested as part of the deploy. The next three flags are copied from the
      // request as they are.
      deployOptions.setPerformRetrieve(false);
      deployOptions.setRollbackOnError(deployMetadataRequest.isRollbackOnError());
      deployOptions.setIgnoreWarnings(deployMetadataRequest.isIgnoreWarnings());
      deployOptions.setPurgeOnDelete(deployMetadataRequest.isPurgeOnDelete());

      connectorLogger.debug("Executing action over metadata client - deploy metadata");

      AsyncResult asyncResult =
          executeOverMetadataClient(metadataConnection -> metadataConnection.deploy(zipBytes, deployOptions),
                                    requestHeaders, readTimeout);
      // This job id is the only link between the deploy call and the status checks that follow.
      String asyncResultId = asyncResult.getId();
      DeployResult deployResult;
      // poll counts status checks, and the wait starts at one second.
      int poll = 0;
      long waitTimeMilliSecs = 1_000L;
      boolean fetchDetails;
      do {
        // The sleep comes before each check, so the first check happens after one second. Later
        // sleeps are 2 s, 4 s, 8 s and so on.
        Thread.sleep(waitTimeMilliSecs);
        // double the wait time for the next iteration
        waitTimeMilliSecs *= 2;
        // Compares the value before the increment. Passes 0 to 50 go on, so at most 51 status
        // checks are made. The 52nd pass throws RETRY_EXHAUSTED after its sleep.
        if (poll++ > 50) {
          connectorLogger.warn("check for deployment progress", "polling retries exhausted", "An exception will be thrown");
          throw new ModuleException("Request has been sent to Salesforce but it did not finish in allowed time. You can manually check for changes.",
                                    RETRY_EXHAUSTED);
        }

        // Uses the incremented counter. Checks 1 and 2 skip details, check 3 asks for them, and
        // this repeats every third check. The value is a new local on each pass, which lets the
        // lambda capture it; fetchDetails is reassigned, so the lambda cannot capture it.
        boolean fetchInProgressDetails = poll % 3 == 0;
        fetchDetails = fetchInProgressDetails;

        connectorLogger.debug("Executing action over metadata client - check metadata deploy status");

        // The loop ends once the server marks the deploy as done, successful or not.
        deployResult = executeOverMetadataClient(metadataconnection -> metadataconnection
            .checkDeployStatus(asyncResultId, fetchInProgressDetails), requestHeaders, readTimeout);
      } while (!deployResult.isDone());

      // A failure that carries an error status code fails at once, and its message includes the
      // code and the server's message.
      if (!deployResult.isSuccess() && deployResult.getErrorStatusCode() != null) {
        connectorLogger.warn("check for deployment success status", "deployment has failed", "An exception will be thrown");
        throw new SalesforceException(("Request has been finished with errors. "
            + "ErrorCode: " + deployResult.getErrorStatusCode() + " msg: " + deployResult.getErrorMessage()));
      }

      // If the last check did not ask for details, one more check asks for them. For example, a
      // deploy done at check 2 gets an extra call, while one done at check 3 does not.
      if (!fetchDetails) {
        connectorLogger.debug("Executing action over metadata client - check metadata deploy status");
        deployResult = executeOverMetadataClient(metadataConnection -> metadataConnection
            .checkDeployStatus(asyncResultId, true), requestHeaders, readTimeout);
      }

      // Any failure still left, such as one without a status code, gives a generic error.
      if (!deployResult.isSuccess()) {
        connectorLogger.warn("check for deployment success status", "deployment has failed", "An exception will be thrown");
        throw new SalesforceException("The files were not successfully deployed");
      }
    } catch (InterruptedException e) {
      // An interrupted sleep is reported with the same message and RETRY_EXHAUSTED type as a poll
      // timeout.
      connectorLogger.warn("send metadata deployment request", "the thread was interrupted", "An exception will be thrown",
                           e);
      throw new ModuleException("Request has been sent to Salesforce but it did not finish in allowed time. You can manually check for changes.",
                                RETRY_EXHAUSTED, e);
    } catch (IOException e) {
      // The only IOException source in the try block is reading the request stream into bytes.
      connectorLogger.warn("send metadata deployment request", "a generic exception has occurred",
                           "An exception will be thrown", e);
      throw new SalesforceException("Unable to parse the deploy metadata input stream", e);
    }
    connectorLogger.trace(EXITING, "deploy metadata");
  }

  /**
   * Creates or updates metadata objects of the given type.
   * <p>
   * {@inheritDoc}
   */
  @Override
  public List<MetadataResult> createUpdateMetadata(String type, List<Map<String, Object>> request,
                                                   MetadataOperationType operationType, Map<String, Object> requestHeaders,
                                                   ReadTimeoutParams readTimeout) {
    // Unlike delete and list, there is no precondition check here. MetadataType.valueOf throws
    // IllegalArgumentException for a name that is not an exact constant name.
    connectorLogger.trace(ENTERING, "create update metadata");
    MetadataType metadataType = MetadataType.valueOf(type);
    Metadata[] metadataObjects;
    try {
      connectorLogger.debug("Mapping create update metadata request");
      // Each request map becomes one Metadata instance of the type's class, built by reflection.
      metadataObjects = getMetadataObjects(metadataType, request);
    } catch (InvocationTargetException | IllegalAccessException e) {
      // Invocation and access failures become a SalesforceException that carries the cause's
      // message.
      connectorLogger.warn("map create update metadata request", A_REFLECTION_RELATED_EXCEPTION_HAS_OCCURRED,
                           "An exception will be thrown", e);
      throw new SalesforceException(e.getMessage(), e);
    } catch (NoSuchMethodException e) {
      // A missing method is reported as invalid input rather than as an internal error.
      connectorLogger.warn("map create update metadata request", A_REFLECTION_RELATED_EXCEPTION_HAS_OCCURRED,
                           "An exception will be thrown", e);
      throw new ModuleException("Invalid request data", INVALID_INPUT, e);
    }
    // Logged before the remote call below runs, so the exit trace comes before the actual create
    // or update.
    connectorLogger.trace(EXITING, "create update metadata");
    // The switch and the mapping both run inside the metadata client call, and the mapped list is
    // what that call returns.
    return executeOverMetadataClient(metadataConnection -> {
      List<SaveResult> requestResult;
      switch (operationType) {
        case CREATE:
          connectorLogger.debug("Executing action over metadata connection - create metadata");
          requestResult = asList(metadataConnection.createMetadata(metadataObjects));
          break;
        case UPDATE:
          connectorLogger.debug("Executing action over metadata connection - update metadata");
          requestResult = asList(metadataConnection.updateMetadata(metadataObjects));
          break;
        // Any operation type other than CREATE or UPDATE sends nothing to the server and maps an
        // empty list.
        default:
          requestResult = emptyList();
      }
      SaveMetadataResultMapper saveMetadataResultMapper = new SaveMetadataResultMapper();
      return saveMetadataResultMapper.map(requestResult);
    }, requestHeaders, readTimeout);
  }

  /**
   * Deletes the metadata objects of the given type identified by their full names.
   * <p>
   * {@inheritDoc}
   */
  @Override
  public List<MetadataResult> deleteMetadata(String type,
                                             List<String> fullNames,
                                             Map<String, Object> requestHeaders,
                                             ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "delete metadata");
    // Checks the type first, so a null or unknown type gives INVALID_INPUT before valueOf is
    // called in the lambda.
    checkMetadataTypePrecondition(type);

    connectorLogger.debug("Executing action over metadata client - delete metadata");
    // Sends the type's display name, not the enum name, with all full names in one request. The
    // results array is wrapped as a fixed-size list.
    List<DeleteResult> deleteResults = asList(
                                              executeOverMetadataClient(metadataConnection -> metadataConnection
                                                  .deleteMetadata(MetadataType.valueOf(type).getDisplayName(), fullNames
                                                      .toArray(new String[fullNames.size()])),
                                                                        requestHeaders, readTimeout));

    DeleteMetadataResultMapper deleteMetadataResultMapper = new DeleteMetadataResultMapper();
    connectorLogger.trace(EXITING, "delete metadata");
    return deleteMetadataResultMapper.map(deleteResults);
  }

  /**
   * Retrieves a list of Metadata Object Types (for example, CustomObjects, Workflows, Dashboards, Reports, and so on)
   *
   * @param requestHeaders optional parameters to be sent in http header format
   * @return the description of the metadata object types
   */
  @Override
  public DescribeMetadataResult describeMetadata(Map<String, Object> requestHeaders, ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "describe metadata");

    connectorLogger.debug("Executing action over metadata client - describe metadata");

    // Describes metadata for the API version of the current connection.
    com.sforce.soap.metadata.DescribeMetadataResult describeMetadataResult =
        executeOverMetadataClient(metadataConnection -> metadataConnection
            .describeMetadata(getConnection().getApiVersion()), requestHeaders, readTimeout);

    DescribeMetadataResultMapper describeGlobalResultMapper = new DescribeMetadataResultMapper();
    connectorLogger.trace(EXITING, "describe metadata");
    return describeGlobalResultMapper.map(describeMetadataResult);
  }

  /**
   * Creates new metadata objects or updates existing ones of the given type.
   *
   * @param type Supported Metadata Object Type (for example, CustomObject).
   * @param objects list of metadata object or custom object which contains input fields
   * @param requestHeaders optional parameters to be sent in http header format
   * @param readTimeout parameters to configure read timeout
   * @return the success or error details of all the object being created or updated
   */
  @Override
  public List<UpsertMetadataResult> upsertMetadata(String type, List<Map<String, Object>> objects,
                                                   Map<String, Object> requestHeaders,
                                                   ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "upsert metadata");
    // Throws IllegalArgumentException for an unknown type; there is no precondition check.
    MetadataType metadataType = MetadataType.valueOf(type);
    Metadata[] metadataObjects;
    try {
      connectorLogger.debug("Mapping upsert metadata request");
      // The objects are mapped by reflection the same way as in createUpdateMetadata.
      metadataObjects = getMetadataObjects(metadataType, objects);
    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
      // All three reflection exceptions become SalesforceException here, while
      // createUpdateMetadata reports a missing method as INVALID_INPUT.
      connectorLogger.warn("map upsert metadata request", A_REFLECTION_RELATED_EXCEPTION_HAS_OCCURRED,
                           "An exception will be thrown", e);
      throw new SalesforceException("Unable to map the request using reflection", e);
    }

    connectorLogger.debug("Executing action over metadata client - upsert metadata");
    // All mapped objects go in one upsert call, and the results array is wrapped as a list for the
    // mapper.
    List<UpsertResult> upsertResults = asList(
                                              executeOverMetadataClient(metadataConnection -> metadataConnection
                                                  .upsertMetadata(metadataObjects), requestHeaders, readTimeout));

    UpsertMetadataResultMapper upsertMetadataResultMapper = new UpsertMetadataResultMapper();
    connectorLogger.trace(EXITING, "upsert metadata");
    return upsertMetadataResultMapper.map(upsertResults);
  }

  /**
   * Rename metadata object in Salesforce.
   *
   * @param type type of Metadata. For example, CustomApplication, CustomObject
   * @param oldFullName current full name of the metadata object
   * @param newFullName new name after renaming
   * @param requestHeaders optional parameters to be sent in http header format
   * @param readTimeout parameters to configure read timeout
   * @return the success or error details of the object being renamed
   */
  @Override
  public MetadataResult renameMetadata(String type, String oldFullName, String newFullName,
                                       Map<String, Object> requestHeaders, ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ENTERING, "rename metadata");

    connectorLogger.debug("Executing action over metadata client - rename metadata");
    // The type is resolved inside the lambda, so an unknown type fails during the metadata client
    // call and is not caught by a precondition check.
    SaveResult saveResult =
        executeOverMetadataClient(metadataConnection -> metadataConnection
            .renameMetadata(MetadataType.valueOf(type).getDisplayName(), oldFullName, newFullName), requestHeaders, readTimeout);

    SaveMetadataResultMapper saveMetadataResultMapper = new SaveMetadataResultMapper();
    connectorLogger.trace(EXITING, "rename metadata");
    // Maps a single SaveResult, not a list as createUpdateMetadata does.
    return saveMetadataResultMapper.map(saveResult);
  }

  /**
   * Reads metadata objects from Salesforce.
   *
   * @param type Obtain metadata details related to a particular type, for example, CustomObject.
   * @param fullNames Obtain metadata details specified by the names.
   * @param requestHeaders optional parameters to be sent in http header format
   * @param readTimeout parameters to configure read timeout
   * @return a list of metadata objects or custom objects based on the metadata type
   */
  @Override
  public List<Map<String, Object>> readMetadata(String type, List<String> fullNames, Map<String, Object> requestHeaders,
                                                ReadTimeoutParams readTimeout) {

    connectorLogger.trace(ENTERING, "read metadata");

    connectorLogger.debug("Executing action over metadata client - read metadata");
    // Reads all given full names in one call, using the type's display name.
    ReadResult readResult = executeOverMetadataClient(metadataConnection -> metadataConnection
        .readMetadata(MetadataType.valueOf(type).getDisplayName(), fullNames.toArray(new String[fullNames.size()])),
                                                      requestHeaders, readTimeout);

    // The returned records go through reflection one by one.
    Metadata[] metadataObjects = readResult.getRecords();
    List<Map<String, Object>> results = new ArrayList<>();
    // A null or empty records array leaves the result as an empty list.
    if (isNotEmpty(metadataObjects)) {
      // Records are converted only when the type has an entity class; otherwise the method returns
      // an empty list even when records came back.
      Class<?> metadataObjClass = MetadataType.valueOf(type).getMetadataEntityClass();
      if (metadataObjClass != null) {
        for (Metadata metadataObj : metadataObjects) {
          // Null entries in the records array are skipped, so the result can be shorter than
          // fullNames.
          if (metadataObj != null) {
            try {
              connectorLogger.debug("Mapping read metadata response");
              // Each record becomes a map of its properties, added in the order returned.
              Map<String, Object> beanMap = SalesforceUtils.objectToMap(metadataObj);
              results.add(beanMap);
            } catch (IllegalAccessException e) {
              connectorLogger.warn("map read metadata response", A_REFLECTION_RELATED_EXCEPTION_HAS_OCCURRED,
                                   "An exception will be thrown", e);
              // The first conversion failure ends the whole read, and maps built so far are
              // dropped.
              throw new SalesforceException("Unable to map the response using reflection", e);
            }
          }
        }
      }

    }
    connectorLogger.trace(EXITING, "read metadata");
    return results;
  }

  /**
   * Lists the file properties of every component of one metadata type. It sends one query for the
   * current API version and maps the results.
   */
  @Override
  public List<FileProperties> listMetadata(String type, Map<String, Object> requestHeaders,
                                           ReadTimeoutParams readTimeout) {

    connectorLogger.trace(ENTERING, "list metadata");
    // Rejects a null or unknown type with INVALID_INPUT before valueOf is called on the next line.
    checkMetadataTypePrecondition(type);

    MetadataType metadataType = MetadataType.valueOf(type);
    // One query carrying only the type's display name; no folder is set.
    ListMetadataQuery query = new ListMetadataQuery();
    query.setType(metadataType.getDisplayName());

    connectorLogger.debug("Executing action over metadata client - list metadata");
    // One remote call, with the returned array turned into a list for the mapper.
    List<com.sforce.soap.metadata.FileProperties> fileProperties =
        Stream.of(executeOverMetadataClient(metadataConnection -> metadataConnection
            .listMetadata(new ListMetadataQuery[] {query}, getConnection().getApiVersion()), requestHeaders, readTimeout))
            .collect(Collectors.toList());

    FilePropertiesMapper filePropertiesMapper = new FilePropertiesMapper();
    connectorLogger.trace(EXITING, "list metadata");
    return filePropertiesMapper.map(fileProperties);
  }

  /**
   * Retrieves metadata as a zip stream. It builds the request, starts the asynchronous retrieve,
   * polls until done, throws on Failed, logs warnings on Succeeded and returns the zip bytes.
   */
  @Override
  public InputStream retrieveMetadata(List<String> packageNames, List<String> specificFiles, InputStream unpackaged,
                                      Map<String, Object> requestHeaders, ReadTimeoutParams readTimeout) {

    // Request validation in getRetrieveRequest runs before any remote call, so invalid package or
    // file options fail without contacting the server.
    connectorLogger.trace(ENTERING, "retrieve metadata");

    // Build the request describing the desired metadata
    RetrieveRequest retrieveRequest = getRetrieveRequest(packageNames, specificFiles, unpackaged, getConnection().getApiVersion());

    connectorLogger.debug("Executing action over metadata client - retrieve metadata");
    // Starts the asynchronous retrieve; the job id identifies it in every status check.
    AsyncResult asyncResult =
        executeOverMetadataClient(metadataConnection -> metadataConnection.retrieve(retrieveRequest), requestHeaders,
                                  readTimeout);

    String asyncResultId = asyncResult.getId();
    RetrieveResult result;
    // Same schedule as deploy: waits of 1 s, 2 s, 4 s and so on, with at most 51 status checks.
    int poll = 0;

    long waitTimeMilliSecs = 1_000L;

    // Wait for the retrieve to complete
    do {
      try {
        Thread.sleep(waitTimeMilliSecs);
      } catch (InterruptedException e) {
        connectorLogger.warn("check for retrieval progress", "the thread was interrupted", "An exception will be thrown", e);
        // Here an interrupt becomes a SalesforceException, not the RETRY_EXHAUSTED error that
        // deploy throws.
        throw new SalesforceException("InterruptedException while waiting to retrieve the metadata result", e);
      }

      // double the wait time for the next iteration
      waitTimeMilliSecs *= 2;

      // Old counter values 0 to 50 pass, and the 52nd pass throws after its sleep.
      if (poll++ > 50) {
        connectorLogger.warn("check for retrieval progress", "polling retries exhausted", "An exception will be thrown");
        throw new SalesforceException("Request timed out. If this is a large set "
            + "of metadata components, check that the time allowed "
            + "by MAX_NUM_POLL_REQUESTS is sufficient.");
      }

      connectorLogger.debug("Executing action over metadata client - check metadata retrieve status");
      // Every check passes true, so the finished result is fetched by the same call that sees it
      // done.
      result = executeOverMetadataClient(metadataConnection -> metadataConnection.checkRetrieveStatus(asyncResultId, true),
                                         requestHeaders, readTimeout);

    } while (!result.isDone());

    // A failed retrieve throws with the status code and the server message.
    if (result.getStatus() == RetrieveStatus.Failed) {
      connectorLogger.warn("check for retrieval success status", "retrieval has failed", "An exception will be thrown");
      throw new SalesforceException(result.getErrorStatusCode() + " msg: " + result.getErrorMessage());
    } else if (result.getStatus() == RetrieveStatus.Succeeded) {
      // On success, each message is added as "file - problem", with no separator between entries.
      // The messages are only logged at debug level and never fail the call.
      StringBuilder buf = new StringBuilder();
      if (result.getMessages() != null) {
        for (RetrieveMessage rm : result.getMessages()) {
          buf.append(rm.getFileName()).append(" - ").append(rm.getProblem());
        }
      }
      if (buf.length() > 0) {
        connectorLogger.debug("Checking retrieved metadata warnings", () -> quickMap("warnings", buf.toString()));
      }
    }

    connectorLogger.trace(EXITING, "retrieve metadata");
    // Reached for Succeeded and for any status other than Failed; the zip bytes are wrapped in
    // memory.
    return new ByteArrayInputStream(result.getZipFile());
  }

  /**
   * Builds the retrieve request. Specific files take priority and need the package names to be
   * null or empty; otherwise any non-empty package names are used. An unpackaged manifest stream
   * is added when given.
   */
  private static RetrieveRequest getRetrieveRequest(List<String> packageNames, List<String> specificFiles,
                                                    InputStream unpackaged, Double apiVersion) {

    connectorLogger.trace(ENTERING, "get retrieve request");
    RetrieveRequest retrieveRequest = new RetrieveRequest();

    // The API version is set on every request, whatever options are chosen.
    retrieveRequest.setApiVersion(apiVersion);

    if (CollectionUtils.isNotEmpty(specificFiles)) {

      // Setting both options fails. For example, specific files ["a"] with package names ["p"]
      // throws, while specific files ["a"] with an empty package list is accepted.
      if (CollectionUtils.isNotEmpty(packageNames)) {
        connectorLogger.warn("validate package names and specific files options", "package names should be null",
                             "An exception will be thrown");
        throw new SalesforceException("If a value is specified for specific files, packageNames must be set to null");
      }

      // A specific-files request is always marked as a single package.
      retrieveRequest.setSinglePackage(true);
      retrieveRequest.setSpecificFiles(specificFiles.toArray(new String[0]));
    } else if (packageNames != null && !packageNames.isEmpty()) {
      // With no specific files, non-empty package names are copied; if both are empty, only the
      // version and any unpackaged manifest are set.
      retrieveRequest.setPackageNames(packageNames.toArray(new String[0]));
    }

    if (unpackaged != null) {
      // The stream and API version are passed together to the helper that sets the unpackaged part
      // of the request.
      setUnpackaged(retrieveRequest, unpackaged, apiVersion);
    }
    connectorLogger.trace(EXITING, "get retrieve request");

    return retrieveRequest;
  }

  /**
   * Null and unknown type names throw the same INVALID_INPUT message. The name must match a
   * MetadataType constant exactly, including case.
   */
  private void checkMetadataTypePrecondition(String enumName) {
    connectorLogger.trace(ENTERING, "check metadata type precondition");
    if (enumName == null) {
      connectorLogger.warn("validate metadata type", "metadata type is null", "An exception will be thrown");
      throw new ModuleException("Given fields contain at least one invalid/missing field.", INVALID_INPUT);
    }
    try {
      // The returned constant is not used; only the exception matters.
      Enum.valueOf(MetadataType.class, enumName);
    } catch (IllegalArgumentException e) {
      connectorLogger.warn("validate metadata type", "an IllegalArgumentException exception has occurred",
                           "An exception will be thrown", e);
      throw new ModuleException("Given fields contain at least one invalid/missing field.", INVALID_INPUT);
    }
    connectorLogger.trace(EXITING, "check metadata type precondition");
  }

  /**
   * Only checks that the stream is not null; its contents are not inspected until they are read in
   * deployMetadata.
   */
  private void checkDeployMetadataRequestPreconditions(InputStream inputStream) {
    connectorLogger.trace(ENTERING, "check deploy metadata request precondition");
    if (inputStream == null) {
      connectorLogger.warn("validate deploy metadata request", "input stream is null", "An exception will be thrown");
      throw new ModuleException("Input Stream cannot be null", INVALID_INPUT);
    }
    connectorLogger.trace(EXITING, "check deploy metadata request precondition");
  }
}
