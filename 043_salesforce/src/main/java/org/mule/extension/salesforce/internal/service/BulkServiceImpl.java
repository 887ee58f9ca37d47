/*
 * Runs Salesforce bulk jobs in two styles: the classic job-and-batch model, through a WSC
 * BulkConnection reached via the parent class's executeOverBulkClient, and the newer REST ingest
 * and query job endpoints, through plain HTTP calls on the connection. Classic operations check
 * their inputs and convert connector API types to com.sforce.async types with JobInfoMapper and
 * BatchInfoMapper. They run the client call and convert the reply back, throwing ModuleException
 * with INVALID_RESPONSE when the client returns null. REST operations build URLs as base URL +
 * "/services/data/v" + API version + a jobs path and send JSON with bearer-token headers from
 * getDefaultHttpHeaders. They map JSON or CSV replies into result objects whose attributes are a
 * copy of the response headers. A classic load takes separate create-job, create-batch and
 * close-job calls, while createBulkV2 creates, loads and completes a v2 ingest job in one call.
 */
package org.mule.extension.salesforce.internal.service;

import com.google.common.collect.ImmutableList;
import com.sforce.async.BatchInfoList;
import com.sforce.async.BatchRequest;
import com.sforce.async.BatchResult;
import com.sforce.async.BulkConnection;
import com.sforce.async.JobStateEnum;
import com.sforce.async.QueryResultList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.bulk.BatchContentType;
import org.mule.extension.salesforce.api.bulk.BatchInfo;
import org.mule.extension.salesforce.api.bulk.BulkJobState;
import org.mule.extension.salesforce.api.bulk.BulkJobV2Result;
import org.mule.extension.salesforce.api.bulk.BulkV2OperationEnum;
import org.mule.extension.salesforce.api.bulk.ConcurrencyMode;
import org.mule.extension.salesforce.api.bulk.ContentType;
import org.mule.extension.salesforce.api.bulk.CreateJobRequest;
import org.mule.extension.salesforce.api.bulk.JobFailedRecordResults;
import org.mule.extension.salesforce.api.bulk.JobInfo;
import org.mule.extension.salesforce.api.bulk.JobSuccessfulRecordResult;
import org.mule.extension.salesforce.api.bulk.JobTypeEnum;
import org.mule.extension.salesforce.api.bulk.JobUnprocessedRecordResult;
import org.mule.extension.salesforce.api.bulk.OperationEnum;
import org.mule.extension.salesforce.api.bulk.QueryJobInfo;
import org.mule.extension.salesforce.api.bulk.QueryJobOperationEnum;
import org.mule.extension.salesforce.api.bulk.QueryJobState;
import org.mule.extension.salesforce.api.bulk.QueryJobsInfoResult;
import org.mule.extension.salesforce.api.core.Result;
import org.mule.extension.salesforce.internal.connection.ForceWSCConnection;
import org.mule.extension.salesforce.internal.connection.pooling.BulkConnectionPool;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;
import org.mule.extension.salesforce.internal.mapper.BatchInfoMapper;
import org.mule.extension.salesforce.internal.mapper.BulkOperationResultMapper;
import org.mule.extension.salesforce.internal.mapper.JSONObjectMapper;
import org.mule.extension.salesforce.internal.mapper.JobInfoMapper;
import org.mule.extension.salesforce.internal.mapper.ResultMapperUtil;
import org.mule.extension.salesforce.internal.model.service.bulk.BulkV2Details;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.lazystream.impl.LazyQueryResultInputStream;
import org.mule.extension.salesforce.internal.service.util.BulkApiUtil;
import org.mule.extension.salesforce.internal.service.util.CSVColumnDelimiter;
import org.mule.extension.salesforce.internal.service.util.JobRecordState;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.api.bulk.BulkOperationResult;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.runtime.http.api.domain.entity.HttpEntity;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;

/**
 * Every public method is one bulk operation; the classic ones share the same shape of trace,
 * precondition checks, one executeOverBulkClient call, a null check and a mapping step.
 */
public class BulkServiceImpl extends ForceWSCService implements BulkService {

  /**
   * The logger is registered under ForceWSCConnection rather than this class, so its trace and
   * warn entries appear under the connection's name.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(ForceWSCConnection.class);
  /**
   * The API version is appended right after this prefix, so a version string X gives
   * "/services/data/vX", followed by one of the jobs paths below.
   */
  private static final String SERVICES_DATA_PREFIX = "/services/data/v";
  /**
   * The trailing slash lets a job id be concatenated directly, giving ".../jobs/ingest/{id}";
   * createBulkV2 spells the same path as a literal when it creates the job.
   */
  private static final String JOBS_INGEST = "/jobs/ingest/";
  /**
   * Same layout as JOBS_INGEST but for v2 query jobs, so
   * "{base}/services/data/v{version}/jobs/query/{id}" addresses one query job.
   */
  private static final String JOBS_QUERY = "/jobs/query/";
  /**
   * JSON key of the PATCH bodies that move a v2 job to another state, such as UploadComplete in
   * createBulkV2 or Aborted in abortJobV2 and abortQueryJob.
   */
  private static final String STATE = "state";
  /**
   * Trace label written on entering and leaving each executeOverBulkClient call; the constants
   * after it name the public operation in trace and warn entries.
   */
  private static final String EXECUTE_OVER_BULK_CLIENT = "execute over bulk client";
  private static final String CLOSE_JOB = "close job";
  private static final String ABORT_JOB = "abort job";
  private static final String CREATE_BATCH = "create batch";
  private static final String CREATE_BATCH_STREAM = "create batch stream";
  private static final String CREATE_BATCH_FOR_QUERY = "create batch for query";
  private static final String BATCH_RESULT = "batch result";
  private static final String BATCH_INFO = "batch info";
  private static final String QUERY_RESULT_STREAM = "query result stream";
  private static final String GET_QUERY_RESULT_STREAM = "get query result stream";
  private static final String QUERY_RESULT_LIST = "query result list";
  private static final String BATCH_INFO_LIST = "batch info list";

  /**
   * The mappers convert in both directions: map on a com.sforce.async object gives the API type,
   * and createBatch also maps an API JobInfo back to the async type.
   */
  private JobInfoMapper jobInfoMapper = new JobInfoMapper();
  private BatchInfoMapper batchInfoMapper = new BatchInfoMapper();

  /**
   * The connection goes to the parent class, and every later getConnection() call here uses it for
   * the base URL, API version, session id, HTTP sends and the bulk connection pool.
   */
  public BulkServiceImpl(ForceWSCConnection connection) {
    super(connection);
  }

  /**
   * Converts the API request into a com.sforce.async.JobInfo with BulkApiUtil, creates the job
   * with the caller's request headers, and maps the reply back; unlike closeJob and abortJob, the
   * reply is mapped without a null check.
   */
  @Override
  public JobInfo createJob(OperationEnum operation, String type, CreateJobRequest createJobRequest,
                           Map<String, Object> requestHeaders, ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "create job");
    // BulkApiUtil combines operation, object type and the CreateJobRequest settings into the async
    // JobInfo the client sends.
    com.sforce.async.JobInfo jobInfo = BulkApiUtil.createJobInfo(operation, type, createJobRequest);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, EXECUTE_OVER_BULK_CLIENT);
    // Only here and in the stream and query batch methods are caller headers passed to the client;
    // most classic calls pass null.
    com.sforce.async.JobInfo createJobResult =
        executeOverBulkClient(bulkConnection -> bulkConnection.createJob(jobInfo), requestHeaders, readTimeout);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, EXECUTE_OVER_BULK_CLIENT);
    JobInfo createJobResultMapped = jobInfoMapper.map(createJobResult);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, "create job");
    return createJobResultMapped;
  }

  /**
   * Closing a job tells Salesforce no more batches will be added to it; a blank id is rejected
   * before any request, and a null reply becomes INVALID_RESPONSE.
   */
  @Override
  public JobInfo closeJob(String jobId, ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, CLOSE_JOB);
    // Blank means null, empty or whitespace only, so an id of " " fails here with INVALID_INPUT
    // rather than reaching Salesforce.
    checkJobIdPreconditions(jobId);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, EXECUTE_OVER_BULK_CLIENT);
    com.sforce.async.JobInfo jobInfo =
        executeOverBulkClient(bulkConnection -> bulkConnection.closeJob(jobId), null, readTimeout);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, EXECUTE_OVER_BULK_CLIENT);
    if (jobInfo != null) {
      connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, CLOSE_JOB);
      return jobInfoMapper.map(jobInfo);
    } else {
      connectorLogger.warn(CLOSE_JOB, "jobInfo is null", "An exception will be thrown");
      throw new ModuleException("Something went wrong while retrieving results from Salesforce",
                                SalesforceErrorType.INVALID_RESPONSE);
    }
  }

  /**
   * Mirrors closeJob but aborts the job; the checks, the null headers and the null-reply error are
   * the same.
   */
  @Override
  public JobInfo abortJob(String jobId, ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, ABORT_JOB);
    checkJobIdPreconditions(jobId);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, EXECUTE_OVER_BULK_CLIENT);
    com.sforce.async.JobInfo jobInfo =
        executeOverBulkClient(bulkConnection -> bulkConnection.abortJob(jobId), null, readTimeout);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, EXECUTE_OVER_BULK_CLIENT);
    if (jobInfo != null) {
      connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, ABORT_JOB);
      return jobInfoMapper.map(jobInfo);
    } else {
      connectorLogger.warn(ABORT_JOB, "jobInfo is null", "An exception will be thrown");
      throw new ModuleException("Something went wrong while retrieving results from Salesforce",
                                SalesforceErrorType.INVALID_RESPONSE);
    }
  }

  /**
   * Gets the current status of a classic job; the content type, when given, tells the client how
   * to read the reply.
   */
  @Override
  public JobInfo jobInfo(String jobId, ContentType contentType, ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "job info");
    checkJobIdPreconditions(jobId);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, EXECUTE_OVER_BULK_CLIENT);
    // The API ContentType is converted by its toString, which must match a
    // com.sforce.async.ContentType constant name, or valueOf throws IllegalArgumentException; a
    // null content type is passed on as null.
    com.sforce.async.JobInfo jobInfoResult =
        executeOverBulkClient(bulkConnection -> bulkConnection
            .getJobStatus(jobId, contentType != null ? com.sforce.async.ContentType.valueOf(contentType.toString()) : null),
                              null,
                              readTimeout);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, EXECUTE_OVER_BULK_CLIENT);
    JobInfo jobInfoResultMapped = jobInfoMapper.map(jobInfoResult);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, "job info");
    return jobInfoResultMapped;
  }

  /**
   * Adds one batch of records to an open classic job; the job's content type, held in jobInfo,
   * decides in executeBatchRequest whether the records go as CSV, JSON or SObjects.
   */
  @Override
  public BatchInfo createBatch(JobInfo jobInfo, List<Map<String, Object>> objects,
                               Map<String, Object> requestHeaders,
                               Integer batchSobjectMaxDepth,
                               ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, CREATE_BATCH);
    // Headers must be non-null even though they are not forwarded to executeBatchRequest; an empty
    // map passes.
    checkRequestHeadersPreconditions(requestHeaders);
    checkJobInfoPreconditions(jobInfo);

    // Converting back to the async JobInfo gives BulkConnection the job id and content type it
    // needs to target the right job and encode the batch.
    com.sforce.async.JobInfo jobInfoSF = jobInfoMapper.map(jobInfo);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, EXECUTE_OVER_BULK_CLIENT);
    com.sforce.async.BatchInfo batchInfo =
        executeBatchRequest(jobInfoSF, objects, batchSobjectMaxDepth, readTimeout);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, EXECUTE_OVER_BULK_CLIENT);

    // A null BatchInfo from the client is treated as a bad reply and becomes INVALID_RESPONSE
    // instead of a null result.
    if (batchInfo != null) {
      connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, CREATE_BATCH);
      return batchInfoMapper.map(batchInfo);
    } else {
      connectorLogger.warn(CREATE_BATCH, "batchInfo is null", "An exception will be thrown");
      throw new ModuleException("Something went wrong while retrieving results from Salesforce",
                                SalesforceErrorType.INVALID_RESPONSE);
    }
  }

  /**
   * Sends a caller-supplied stream as the body of one batch without reading or converting it; the
   * stream is not closed by this method.
   */
  @Override
  public BatchInfo createBatchStream(JobInfo jobInfo, InputStream stream, Map<String, Object> requestHeaders,
                                     ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, CREATE_BATCH_STREAM);
    checkRequestHeadersPreconditions(requestHeaders);
    checkJobInfoPreconditions(jobInfo);

    com.sforce.async.JobInfo jobInfoSF = jobInfoMapper.map(jobInfo);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, EXECUTE_OVER_BULK_CLIENT);
    // The caller's request headers are passed to the client here, unlike createBatch.
    com.sforce.async.BatchInfo batchInfo =
        executeOverBulkClient(bulkConnection -> {
          // Comparing with the constant on the left keeps a null job content type from throwing;
          // ZIP_XML and ZIP_CSV use the zip upload, and every other type, null included, uses the
          // plain stream upload.
          if (com.sforce.async.ContentType.ZIP_XML.equals(jobInfoSF.getContentType())
              || com.sforce.async.ContentType.ZIP_CSV.equals(jobInfoSF.getContentType())) {
            return bulkConnection.createBatchFromZipStream(jobInfoSF, stream);
          } else {
            return bulkConnection.createBatchFromStream(jobInfoSF, stream);
          }
        },
                              requestHeaders,
                              readTimeout);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, EXECUTE_OVER_BULK_CLIENT);

    if (batchInfo != null) {
      connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, CREATE_BATCH_STREAM);
      return batchInfoMapper.map(batchInfo);
    } else {
      connectorLogger.warn(CREATE_BATCH_STREAM, "batchInfo is null", "An exception will be thrown");
      throw new ModuleException("Something went wrong while retrieving results from Salesforce",
                                SalesforceErrorType.INVALID_RESPONSE);
    }
  }

  /**
   * Picks the batch encoding from the job's content type: CSV and JSON build a stream from the
   * record maps, and any other type, null included, builds an SObject BatchRequest that needs a
   * depth limit.
   */
  private com.sforce.async.BatchInfo executeBatchRequest(com.sforce.async.JobInfo jobInfo,
                                                         List<Map<String, Object>> objects,
                                                         Integer batchSobjectMaxDepth,
                                                         ReadTimeoutParams readTimeout) {

    // Assigned in exactly one branch below, and each branch either sets it or throws.
    com.sforce.async.BatchInfo result;

    // The null guard comes first so a job without a content type falls through to the SObject
    // branch instead of throwing.
    if (jobInfo.getContentType() != null && jobInfo.getContentType().equals(com.sforce.async.ContentType.CSV)) {
      // Try-with-resources closes the CSV stream once executeOverBulkClient returns;
      // UnsupportedEncodingException has to be caught before IOException, its superclass, and maps
      // to INVALID_INPUT, while other IO errors become a SalesforceException.
      try (InputStream input = BulkApiUtil.createCsvFromMap(objects)) {
        result =
            executeOverBulkClient(bulkConnection -> bulkConnection.createBatchFromStream(jobInfo, input), null, readTimeout);

      } catch (UnsupportedEncodingException e) {
        throw new ModuleException("Unable to parse the batch request!", SalesforceErrorType.INVALID_INPUT, e);
      } catch (IOException e) {
        throw new SalesforceException("Issue encountered when trying to close the input stream");
      }
    } else if (jobInfo.getContentType() != null && jobInfo.getContentType().equals(com.sforce.async.ContentType.JSON)) {

      // The JSON stream is built inside the lambda, when the client call runs, and this method
      // does not close it.
      result =
          executeOverBulkClient(bulkConnection -> bulkConnection.createBatchFromStream(jobInfo,
                                                                                       BulkApiUtil.createJsonFromMap(objects)),
                                null,
                                readTimeout);

    } else {

      // The depth check happens before any request, so a missing limit fails fast with
      // INVALID_INPUT; the CSV and JSON branches ignore the depth.
      if (batchSobjectMaxDepth == null) {
        throw new ModuleException("Sobject Max Depth cannot be null for a general batch request.",
                                  SalesforceErrorType.INVALID_INPUT,
                                  new EmptyStackException());
      }

      // createBatch opens the request for the job, addSObjects attaches the records converted down
      // to batchSobjectMaxDepth levels, and completeRequest sends it and returns the BatchInfo;
      // the steps must run in this order on the same BatchRequest.
      result = executeOverBulkClient(bulkConnection -> {
        BatchRequest batchRequest = bulkConnection.createBatch(jobInfo);
        batchRequest.addSObjects(SalesforceUtils.toAsyncSObjectList(objects, batchSobjectMaxDepth));

        return batchRequest.completeRequest();
      }, null, readTimeout);
    }

    return result;
  }

  /**
   * For a classic query job the batch body is the query text itself, so the string is turned into
   * a UTF-8 stream and uploaded as an ordinary batch.
   */
  @Override
  public BatchInfo createBatchForQuery(JobInfo jobInfo, String query, Map<String, Object> requestHeaders,
                                       ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, CREATE_BATCH_FOR_QUERY);
    checkJobInfoPreconditions(jobInfo);

    com.sforce.async.JobInfo jobInfoSF = jobInfoMapper.map(jobInfo);
    // A null query throws NullPointerException here, since only jobInfo is checked.
    byte[] bytes = query.getBytes(StandardCharsets.UTF_8);

    InputStream queryStream = new ByteArrayInputStream(bytes);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, EXECUTE_OVER_BULK_CLIENT);
    com.sforce.async.BatchInfo batchForQuery =
        executeOverBulkClient(bulkConnection -> bulkConnection.createBatchFromStream(jobInfoSF, queryStream),
                              requestHeaders,
                              readTimeout);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, EXECUTE_OVER_BULK_CLIENT);
    if (batchForQuery != null) {
      connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, CREATE_BATCH_FOR_QUERY);
      return batchInfoMapper.map(batchForQuery);
    } else {
      connectorLogger.warn(CREATE_BATCH_FOR_QUERY, "batchForQuery is null", "An exception will be thrown");
      throw new ModuleException("Something went wrong while retrieving results from Salesforce",
                                SalesforceErrorType.INVALID_RESPONSE);
    }
  }

  /**
   * Fetches the per-record results of one classic batch and wraps them in a BulkOperationResult;
   * the batch must carry both a non-blank batch id and a non-blank job id.
   */
  @Override
  public BulkOperationResult<Result> batchResult(BatchInfo batchToRetrieve, BatchContentType contentType,
                                                 ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, BATCH_RESULT);
    // The batch object is checked first because the two checks after it dereference it.
    checkBatchInfoPreconditions(batchToRetrieve);
    checkBatchIdPreconditions(batchToRetrieve.getId());
    checkJobIdPreconditions(batchToRetrieve.getJobId());

    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, EXECUTE_OVER_BULK_CLIENT);
    BatchResult batchResult =
        executeOverBulkClient(bulkConnection -> bulkConnection.getBatchResult(batchToRetrieve.getJobId(),
                                                                              batchToRetrieve.getId(),
                                                                              contentType != null
                                                                                  ? com.sforce.async.ContentType
                                                                                      .valueOf(contentType.toString())
                                                                                  : null),
                              null, readTimeout);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, EXECUTE_OVER_BULK_CLIENT);
    if (batchResult != null) {
      // Stream.of over the result array streams its elements, so a batch with 3 records gives 3
      // mapped Results in server order; a null array throws INVALID_RESPONSE and an empty array
      // gives an empty list.
      List<Result> listOfResults =
          Stream.of(Optional.ofNullable(batchResult.getResult())
              .orElseThrow(() -> new ModuleException("Something went wrong while retrieving results from Salesforce",
                                                     SalesforceErrorType.INVALID_RESPONSE)))
              .map(ResultMapperUtil::map)
              .collect(Collectors.toList());
      // A new mapper is built per call to wrap the list in the runtime's BulkOperationResult.
      BulkOperationResultMapper<Result> bulkOperationResultMapper = new BulkOperationResultMapper<>();
      connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, BATCH_RESULT);
      return bulkOperationResultMapper.map(listOfResults);
    } else {
      connectorLogger.warn(BATCH_RESULT, "batchResult is null", "An exception will be thrown");
      throw new ModuleException("Something went wrong while retrieving results from Salesforce",
                                SalesforceErrorType.INVALID_RESPONSE);
    }
  }

  /**
   * Returns the raw result stream of one batch unchanged, with no null check; the caller reads it
   * and is responsible for closing it.
   */
  @Override
  public InputStream batchResultStream(BatchInfo batchToRetrieve, Map<String, Object> headers, ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "batch result stream");
    checkBatchInfoPreconditions(batchToRetrieve);
    checkBatchIdPreconditions(batchToRetrieve.getId());
    checkJobIdPreconditions(batchToRetrieve.getJobId());

    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, EXECUTE_OVER_BULK_CLIENT);
    InputStream executionResult =
        executeOverBulkClient(bulkConnection -> bulkConnection.getBatchResultStream(batchToRetrieve.getJobId(),
                                                                                    batchToRetrieve.getId()),
                              headers, readTimeout);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, EXECUTE_OVER_BULK_CLIENT);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, "batch result stream");
    return executionResult;
  }

  /**
   * Re-reads the state of one classic batch; the batch passed in supplies only the job and batch
   * ids, and the reply is a new BatchInfo.
   */
  @Override
  public BatchInfo batchInfo(BatchInfo batchInfo, BatchContentType contentType, ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "batch info");
    checkBatchInfoPreconditions(batchInfo);
    checkBatchIdPreconditions(batchInfo.getId());
    checkJobIdPreconditions(batchInfo.getJobId());

    // With no content type given, XML is used; the enum name must match a
    // com.sforce.async.ContentType constant for valueOf to succeed.
    BatchContentType usedContentType = contentType != null ? contentType : BatchContentType.XML;

    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, EXECUTE_OVER_BULK_CLIENT);
    com.sforce.async.BatchInfo batchInfoSfResp =
        executeOverBulkClient(bulkConnection -> bulkConnection.getBatchInfo(batchInfo.getJobId(), batchInfo.getId(),
                                                                            com.sforce.async.ContentType
                                                                                .valueOf(usedContentType.name())),
                              null, readTimeout);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, EXECUTE_OVER_BULK_CLIENT);
    if (batchInfoSfResp != null) {
      connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, BATCH_INFO);
      return batchInfoMapper.map(batchInfoSfResp);
    } else {
      connectorLogger.warn(BATCH_INFO, "batchInfoSfResp is null", "An exception will be thrown");
      throw new ModuleException("Something went wrong while retrieving results from Salesforce",
                                SalesforceErrorType.INVALID_RESPONSE);
    }
  }

  /**
   * Streams one result page of a query batch, selected by resultId; unlike batchResultStream, the
   * batch and job ids are not checked for blank values.
   */
  @Override
  public InputStream getQueryResultStream(BatchInfo batchInfo, String resultId, Map<String, Object> requestHeaders,
                                          ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, GET_QUERY_RESULT_STREAM);
    checkBatchInfoPreconditions(batchInfo);
    checkRequestHeadersPreconditions(requestHeaders);

    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, EXECUTE_OVER_BULK_CLIENT);
    InputStream result =
        executeOverBulkClient(bulkConnection -> bulkConnection.getQueryResultStream(batchInfo.getJobId(),
                                                                                    batchInfo.getId(),
                                                                                    resultId),
                              requestHeaders, readTimeout);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, EXECUTE_OVER_BULK_CLIENT);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, GET_QUERY_RESULT_STREAM);
    return result;
  }

  /**
   * Lists the result ids of a classic query batch, one id per page of results, and defaults to XML
   * when no content type is given.
   */
  @Override
  public List<String> getQueryResultList(BatchInfo batchInfo, ContentType contentType, Map<String, Object> requestHeaders,
                                         ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, QUERY_RESULT_LIST);
    checkBatchInfoPreconditions(batchInfo);
    checkRequestHeadersPreconditions(requestHeaders);

    ContentType usedContentType = contentType != null ? contentType : ContentType.XML;

    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, EXECUTE_OVER_BULK_CLIENT);
    QueryResultList queryResultList =
        executeOverBulkClient(bulkConnection -> bulkConnection.getQueryResultList(batchInfo.getJobId(),
                                                                                  batchInfo.getId(),
                                                                                  com.sforce.async.ContentType
                                                                                      .valueOf(usedContentType.name())),
                              requestHeaders, readTimeout);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, EXECUTE_OVER_BULK_CLIENT);
    if (queryResultList != null) {
      String[] jobResultIds = queryResultList.getResult();
      connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, QUERY_RESULT_LIST, () -> ConnectorLoggerImpl
          .quickMap("jobResultIds", jobResultIds, "jobId", batchInfo.getJobId(), "batchId", batchInfo.getId()));
      // Arrays.asList returns a fixed-size view backed by the id array, so callers cannot add or
      // remove entries.
      return Arrays.asList(jobResultIds);
    } else {
      connectorLogger.warn(QUERY_RESULT_LIST, "queryResultList is null", "An exception will be thrown");
      throw new ModuleException("Something went wrong while retrieving results from Salesforce",
                                SalesforceErrorType.INVALID_RESPONSE);
    }
  }

  /**
   * Returns all result pages of a query batch as one stream: it first lists the page ids, then
   * chains one lazily fetched stream per page.
   */
  @Override
  public InputStream queryResultStream(BatchInfo batchInfo, ContentType contentType,
                                       Map<String, Object> requestHeaders, ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, QUERY_RESULT_STREAM);
    checkBatchInfoPreconditions(batchInfo);
    checkRequestHeadersPreconditions(requestHeaders);

    // XML is the default when no content type is given; the enum name must match a
    // com.sforce.async.ContentType constant.
    ContentType usedContentType = contentType != null ? contentType : ContentType.XML;

    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, EXECUTE_OVER_BULK_CLIENT);
    QueryResultList queryResultList =
        executeOverBulkClient(bulkConnection -> bulkConnection.getQueryResultList(batchInfo.getJobId(),
                                                                                  batchInfo.getId(),
                                                                                  com.sforce.async.ContentType
                                                                                      .valueOf(usedContentType.name())),
                              requestHeaders, readTimeout);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, EXECUTE_OVER_BULK_CLIENT);
    if (queryResultList != null) {
      String[] jobResultIds = queryResultList.getResult();

      connectorLogger
          .debug(String.format("SF queryResultStream for JobId[%s] BatchId[%s] - Pages[%s]",
                               batchInfo.getJobId(), batchInfo.getId(), jobResultIds.length));

      // With zero pages the method returns null, not an empty stream, and checks out no
      // connection, so callers must handle a null result.
      if (jobResultIds.length > 0) {
        List<InputStream> inputStreams = new LinkedList<>();

        // every page is fetched lazily through the same checked-out connection
        BulkConnectionPool bulkConnectionPool = getConnection().getBulkConnectionPool();
        // The connection is checked out only when there is at least one page, and this method does
        // not check it back in; each lazy stream receives both the pool and this connection.
        BulkConnection bulkConnection = bulkConnectionPool.checkOut();
        // Example: ids r1, r2 and r3 give three lazy streams in that order, and the combined
        // stream yields r1's bytes, then r2's, then r3's.
        for (String jobResultId : jobResultIds) {
          LazyQueryResultInputStream lazyQueryResultInputStream =
              new LazyQueryResultInputStream(bulkConnectionPool, bulkConnection, batchInfo.getJobId(), batchInfo.getId(),
                                             jobResultId);
          inputStreams.add(lazyQueryResultInputStream);
        }

        connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, QUERY_RESULT_STREAM);
        // SequenceInputStream reads each stream to its end and closes it before moving to the
        // next, so pages are consumed strictly in list order.
        return new SequenceInputStream(Collections.enumeration(inputStreams));
      } else {
        connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, QUERY_RESULT_STREAM);
        return null;
      }
    } else {
      connectorLogger.warn(QUERY_RESULT_STREAM, "queryResultList is null", "An exception will be thrown");
      throw new ModuleException("Something went wrong while retrieving results from Salesforce",
                                SalesforceErrorType.INVALID_RESPONSE);
    }
  }

  /**
   * Lists every batch of a classic job and maps each one to the API BatchInfo, keeping the
   * server's order.
   */
  @Override
  public List<BatchInfo> batchInfoList(String jobId, BatchContentType contentType, ReadTimeoutParams readTimeout) {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, BATCH_INFO_LIST);
    checkJobIdPreconditions(jobId);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, EXECUTE_OVER_BULK_CLIENT);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, EXECUTE_OVER_BULK_CLIENT);
    BatchInfoList batchInfoList =
        executeOverBulkClient(bulkConnection -> bulkConnection.getBatchInfoList(jobId, contentType != null
            ? com.sforce.async.ContentType.valueOf(contentType.toString())
            : null),
                              null, readTimeout);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, EXECUTE_OVER_BULK_CLIENT);
    if (batchInfoList != null) {
      connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, BATCH_INFO_LIST);
      return Stream.of(batchInfoList.getBatchInfo()).map(batchInfo -> batchInfoMapper.map(batchInfo)).collect(Collectors
          .toList());
    } else {
      connectorLogger.warn(BATCH_INFO_LIST, "batchInfoList is null", "An exception will be thrown");
      throw new ModuleException("Something went wrong while retrieving results from Salesforce",
                                SalesforceErrorType.INVALID_RESPONSE);
    }
  }

  /**
   * Runs a whole v2 ingest load in four HTTP calls: a POST creates the job, a PUT uploads the CSV
   * records, a PATCH marks the upload complete, and a GET reads the resulting job state.
   */
  @Override
  public org.mule.runtime.extension.api.runtime.operation.Result<BulkJobState, Map<String, String>> createBulkV2(String type,
                                                                                                                InputStream records,
                                                                                                                BulkV2Details bulkV2Details,
                                                                                                                String externalIdFieldName,
                                                                                                                Map<String, Object> requestHeaders,
                                                                                                                ReadTimeoutParams readTimeout) {
    // The job JSON takes operation, line ending, column delimiter and assignment rule from the
    // details; the content type is always CSV.
    String data = getJobInfoRequest(type, bulkV2Details.getOperation(), bulkV2Details.getLineEnding(),
                                    bulkV2Details.getColumnDelimiter(), externalIdFieldName,
                                    bulkV2Details.getAssignmentRuleId()).toString();
    InputStream body = new ByteArrayInputStream(data.getBytes());
    String response;
    try {
      // Caller headers are added after the defaults, so an entry with the exact same key, such as
      // "Content-Type", replaces the default; keys are case-sensitive, and a value that is not a
      // String throws ClassCastException.
      Map<String, String> headers = getDefaultHttpHeaders();
      requestHeaders.forEach((k, v) -> headers.put(k, (String) v));
      HttpResponse httpResponse =
          getConnection().send(getConnection().getBaseUrl() + SERVICES_DATA_PREFIX + getConnection().getApiVersion() + "/jobs/ingest/",
                               HttpConstants.Method.POST, body, headers, null, readTimeout);

      response =
          IOUtils.toString(Optional.ofNullable(httpResponse.getEntity()).map(HttpEntity::getContent).orElse(null),
                           StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new SalesforceException(e);
    }
    // The new job's id is read from the creation reply; org.json's get throws JSONException when
    // "id" is missing, which stops the load before any data is sent.
    String id = (String) new JSONObject(response).get("id");

    String endpoint = getConnection().getBaseUrl() + SERVICES_DATA_PREFIX + getConnection().getApiVersion() + JOBS_INGEST + id;
    Map<String, String> headers = getDefaultHttpHeaders();
    // The upload needs a CSV content type, so the JSON default is overwritten; caller headers are
    // not applied to this request or the ones after it.
    headers.put(CONTENT_TYPE, "text/csv");
    // The records stream is the upload body, and the responses of this PUT and the PATCH below are
    // not read here.
    getConnection().send(String.format("%s%s", endpoint, "/batches"), HttpConstants.Method.PUT, records, headers, null,
                         readTimeout);

    JSONObject jsonObject = new JSONObject();
    // The enum serialises to {"state":"UploadComplete"}, which asks Salesforce to start processing
    // the uploaded data.
    jsonObject.put(STATE, JobStateEnum.UploadComplete);
    body = new ByteArrayInputStream(jsonObject.toString().getBytes());

    getConnection().send(getConnection().getBaseUrl() + SERVICES_DATA_PREFIX + getConnection().getApiVersion() + JOBS_INGEST
        + id, HttpConstants.Method.PATCH, body, getDefaultHttpHeaders(), null, readTimeout);

    // Processing runs asynchronously on the server, so the state returned here may still show the
    // job in progress.
    return getJobState(id, readTimeout);
  }

  /**
   * Reads the state of a v2 ingest job, rejecting a blank id first and turning a reply that maps
   * to no state into a SalesforceException.
   */
  @Override
  public org.mule.runtime.extension.api.runtime.operation.Result<BulkJobState, Map<String, String>> getBulkV2State(String id,
                                                                                                                  ReadTimeoutParams readTimeout) {
    checkJobIdPreconditions(id);

    org.mule.runtime.extension.api.runtime.operation.Result<BulkJobState, Map<String, String>> jobState =
        getJobState(id, readTimeout);

    if (jobState.getOutput() == null) {
      throw new SalesforceException("Something went wrong while sending data to Salesforce");
    }

    return jobState;
  }

  /**
   * Gets the successful records of a v2 ingest job as parsed CSV rows; a 204 status, a missing
   * body and a blank body each give an empty list with the response headers as attributes.
   */
  @Override
  public org.mule.runtime.extension.api.runtime.operation.Result<List<JobSuccessfulRecordResult>, Map<String, String>> getJobSuccessfulRecords(String id,
                                                                                                                                             ReadTimeoutParams readTimeout) {
    HttpResponse httpResponse = getJobRecordsResults(id, JobRecordState.SUCCESSFUL, readTimeout);

    final Map<String, String> attributes = new HashMap<>(httpResponse.getHeaders());
    // The body stream is taken before the 204 check but is only read when the status is something
    // else.
    final InputStream is = Optional.ofNullable(httpResponse.getEntity()).map(HttpEntity::getContent).orElse(null);

    if (httpResponse.getStatusCode() == 204) {
      return org.mule.runtime.extension.api.runtime.operation.Result.<List<JobSuccessfulRecordResult>, Map<String, String>>builder()
          .output(Collections.emptyList())
          .attributes(attributes)
          .build();
    }

    if (is == null) {
      return org.mule.runtime.extension.api.runtime.operation.Result.<List<JobSuccessfulRecordResult>, Map<String, String>>builder()
          .output(Collections.emptyList())
          .attributes(attributes)
          .build();
    }

    final String fullApiResponse;
    try {
      fullApiResponse = IOUtils.toString(is, StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new SalesforceException(e);
    }

    if (StringUtils.isBlank(fullApiResponse)) {
      return org.mule.runtime.extension.api.runtime.operation.Result.<List<JobSuccessfulRecordResult>, Map<String, String>>builder()
          .output(Collections.emptyList())
          .attributes(attributes)
          .build();
    }

    // The column delimiter is inferred from the CSV text itself and turned into a
    // CSVColumnDelimiter with fromString before the rows are split.
    final String csvColumnDelimiter = BulkApiUtil.resolveV2JobColumnDelimiter(fullApiResponse);

    // Each CSV row becomes a map from column header to cell value, which is then mapped to one
    // JobSuccessfulRecordResult.
    final List<Map<String, String>> csvEntries =
        BulkApiUtil.createMapFromCsv(fullApiResponse, CSVColumnDelimiter.fromString(csvColumnDelimiter));

    final List<JobSuccessfulRecordResult> results =
        csvEntries.stream().map(BulkApiUtil::mapToJobSuccessfulRecordResult).collect(Collectors.toList());

    return org.mule.runtime.extension.api.runtime.operation.Result.<List<JobSuccessfulRecordResult>, Map<String, String>>builder()
        .output(results)
        .attributes(attributes)
        .build();
  }

  /**
   * Gets the records of a v2 ingest job that were never processed, with the same empty-result
   * cases as getJobSuccessfulRecords but a different way of finding the delimiter.
   */
  @Override
  public org.mule.runtime.extension.api.runtime.operation.Result<List<JobUnprocessedRecordResult>, Map<String, String>> getJobUnprocessedRecords(String id,
                                                                                                                                               ReadTimeoutParams readTimeout) {
    HttpResponse httpResponse = getJobRecordsResults(id, JobRecordState.UNPROCESSED, readTimeout);

    final Map<String, String> attributes = new HashMap<>(httpResponse.getHeaders());
    if (httpResponse.getStatusCode() == 204) {
      return org.mule.runtime.extension.api.runtime.operation.Result.<List<JobUnprocessedRecordResult>, Map<String, String>>builder()
          .output(Collections.emptyList())
          .attributes(attributes)
          .build();
    }

    final InputStream is = Optional.ofNullable(httpResponse.getEntity()).map(HttpEntity::getContent).orElse(null);

    if (is == null) {
      return org.mule.runtime.extension.api.runtime.operation.Result.<List<JobUnprocessedRecordResult>, Map<String, String>>builder()
          .output(Collections.emptyList())
          .attributes(attributes)
          .build();
    }

    final String fullApiResponse;
    try {
      fullApiResponse = IOUtils.toString(is, StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new SalesforceException(e);
    }

    if (StringUtils.isBlank(fullApiResponse)) {
      return org.mule.runtime.extension.api.runtime.operation.Result.<List<JobUnprocessedRecordResult>, Map<String, String>>builder()
          .output(Collections.emptyList())
          .attributes(attributes)
          .build();
    }

    // Unlike the successful and failed variants, the delimiter comes from the job's own settings,
    // which costs one extra GET of the job state.
    final BulkJobState bulkJobState = getJobState(id, readTimeout).getOutput();
    // valueOf needs the job's delimiter to equal a CSVColumnDelimiter constant name exactly, or it
    // throws IllegalArgumentException.
    final List<Map<String, String>> csvEntries =
        BulkApiUtil.createMapFromCsv(fullApiResponse, CSVColumnDelimiter.valueOf(bulkJobState.getColumnDelimiter()));

    final List<JobUnprocessedRecordResult> results =
        csvEntries.stream().map(BulkApiUtil::mapToJobUnprocessedRecordResult).collect(Collectors.toList());

    return org.mule.runtime.extension.api.runtime.operation.Result.<List<JobUnprocessedRecordResult>, Map<String, String>>builder()
        .output(results)
        .attributes(attributes)
        .build();
  }

  /**
   * Gets the failed records of a v2 ingest job, returning an empty list for a 204 status, a
   * missing body or a blank body.
   */
  @Override
  public org.mule.runtime.extension.api.runtime.operation.Result<List<JobFailedRecordResults>, Map<String, String>> checkJobFailureV2(String id,
                                                                                                                                    ReadTimeoutParams readTimeout) {
    HttpResponse httpResponse = getJobRecordsResults(id, JobRecordState.FAILED, readTimeout);

    final Map<String, String> attributes = new HashMap<>(httpResponse.getHeaders());
    if (httpResponse.getStatusCode() == 204) {
      return org.mule.runtime.extension.api.runtime.operation.Result.<List<JobFailedRecordResults>, Map<String, String>>builder()
          .output(Collections.emptyList())
          .attributes(attributes)
          .build();
    }

    final InputStream responseStream = Optional.ofNullable(httpResponse.getEntity())
        .map(HttpEntity::getContent).orElse(null);

    if (responseStream == null) {
      return org.mule.runtime.extension.api.runtime.operation.Result.<List<JobFailedRecordResults>, Map<String, String>>builder()
          .output(ImmutableList.of())
          .attributes(attributes)
          .build();
    }

    // The runtime's IOUtils is used here; it throws no checked IOException, so this method needs
    // no try block around the read.
    final String fullApiResponse = org.mule.runtime.core.api.util.IOUtils.toString(responseStream);

    if (StringUtils.isBlank(fullApiResponse)) {
      return org.mule.runtime.extension.api.runtime.operation.Result.<List<JobFailedRecordResults>, Map<String, String>>builder()
          .output(Collections.emptyList())
          .attributes(attributes)
          .build();
    }

    // Like getJobSuccessfulRecords, the delimiter is inferred from the body rather than read from
    // the job.
    final String csvColumnDelimiter = BulkApiUtil.resolveV2JobColumnDelimiter(fullApiResponse);
    final List<Map<String, String>> csvEntries =
        BulkApiUtil.createMapFromCsv(fullApiResponse, CSVColumnDelimiter.fromString(csvColumnDelimiter));

    final List<JobFailedRecordResults> results =
        csvEntries.stream().map(BulkApiUtil::mapToJobFailedRecordResults).collect(Collectors.toList());

    return org.mule.runtime.extension.api.runtime.operation.Result.<List<JobFailedRecordResults>, Map<String, String>>builder()
        .output(results).attributes(attributes).build();
  }

  /**
   * Shared state lookup for v2 ingest jobs, used by createBulkV2, getBulkV2State and
   * getJobUnprocessedRecords; it GETs the job, copies the response headers and maps the JSON body
   * to BulkJobState.
   */
  private org.mule.runtime.extension.api.runtime.operation.Result<BulkJobState, Map<String, String>> getJobState(final String id,
                                                                                                                ReadTimeoutParams readTimeout) {
    String endpoint = getConnection().getBaseUrl() + SERVICES_DATA_PREFIX + getConnection().getApiVersion() + JOBS_INGEST + id;
    final Map<String, String> attributes;
    final String json;

    try {
      final HttpResponse httpResponse =
          getConnection().send(endpoint, HttpConstants.Method.GET, null, getDefaultHttpHeaders(), null, readTimeout);
      // The headers are copied into a new HashMap, so changes to the result's attributes leave the
      // response untouched.
      attributes = new HashMap<>(httpResponse.getHeaders());
      json = IOUtils.toString(Optional.ofNullable(httpResponse.getEntity()).map(HttpEntity::getContent).orElse(null),
                              StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new SalesforceException(e);
    }

    return org.mule.runtime.extension.api.runtime.operation.Result.<BulkJobState, Map<String, String>>builder()
        .output(mapJsonToBulkJobState(json)).attributes(attributes).build();
  }

  /**
   * A null map throws NullPointerException with this message, while an empty map passes.
   */
  private void checkRequestHeadersPreconditions(Map<String, Object> requestHeaders) {
    Objects.requireNonNull(requestHeaders, "Request headers cannot be null.");
  }

  /**
   * StringUtils.isBlank rejects null, "" and whitespace-only ids with INVALID_INPUT before any
   * network call; the same message is used by every operation that checks a job id.
   */
  private void checkJobIdPreconditions(String jobId) {
    if (StringUtils.isBlank(jobId)) {
      throw new ModuleException("Job's id for which you are trying to obtain batches can not be null or empty.",
                                SalesforceErrorType.INVALID_INPUT);
    }
  }

  private void checkBatchIdPreconditions(String batchId) {
    if (StringUtils.isBlank(batchId)) {
      throw new ModuleException("Batch Id can not be null or empty.",
                                SalesforceErrorType.INVALID_INPUT);
    }
  }

  private void checkJobInfoPreconditions(JobInfo jobInfo) {
    if (jobInfo == null) {
      throw new ModuleException("Job Info can not be null.",
                                SalesforceErrorType.INVALID_INPUT);
    }
  }

  private void checkBatchInfoPreconditions(BatchInfo batchInfo) {
    if (batchInfo == null) {
      throw new ModuleException("Batch Info can not be null.",
                                SalesforceErrorType.INVALID_INPUT);
    }
  }

  /**
   * Builds ".../jobs/ingest/{id}" plus the path that the record state supplies and returns the raw
   * response; callers inspect the status and the body.
   */
  private HttpResponse getJobRecordsResults(final String id, JobRecordState jobRecordState, ReadTimeoutParams readTimeout) {
    final String recordStatePath = jobRecordState.getResultsRetrievalPath();
    final String url = getConnection().getBaseUrl() + SERVICES_DATA_PREFIX + getConnection().getApiVersion() + JOBS_INGEST + id
        + recordStatePath;
    return getConnection().send(url, HttpConstants.Method.GET, null, getDefaultHttpHeaders(), null, readTimeout);
  }

  /**
   * Header names used by getDefaultHttpHeaders and by createBulkV2's Content-Type override.
   */
  private static final String CONTENT_TYPE = "Content-Type";
  private static final String ACCEPT = "Accept";
  private static final String AUTHORIZATION = "Authorization";

  /**
   * A fresh mutable map is built on each call, so one request can add or replace headers without
   * affecting others; the bearer token is the connection's session id at the moment of the call.
   */
  private Map<String, String> getDefaultHttpHeaders() {
    final HashMap<String, String> headers = new HashMap<>();
    headers.put(CONTENT_TYPE, "application/json; charset=UTF-8");
    headers.put(ACCEPT, "application/json");
    headers.put(AUTHORIZATION, "Bearer " + getConnection().getSessionId());

    return headers;
  }

  /**
   * Builds the JSON body for creating a v2 ingest job; with org.json, putting a null value removes
   * the key, so a null line ending, delimiter or external id field is simply left out.
   */
  private JSONObject getJobInfoRequest(String type, BulkV2OperationEnum bulkV2OperationEnum, String lineEnding,
                                       String columnDelimiter, String externalIdFieldName, String assignmentRuleId) {
    final JSONObject content = new JSONObject();
    content.put("object", type);
    content.put("columnDelimiter", columnDelimiter);
    content.put("operation", bulkV2OperationEnum.toString());
    content.put("lineEnding", lineEnding);
    content.put("contentType", "CSV");
    content.put("externalIdFieldName", externalIdFieldName);

    // The assignment rule id is added only when it is non-blank, so empty and whitespace-only ids
    // are also left out.
    if (StringUtils.isNotBlank(assignmentRuleId)) {
      content.put("assignmentRuleId", assignmentRuleId);
    }

    return content;
  }

  /**
   * Deletes a v2 ingest job; a 204 reply gives the text "Deleted", any other status gives the body
   * text, or null when there is no body.
   */
  @Override
  public org.mule.runtime.extension.api.runtime.operation.Result<String, Map<String, String>> deleteJob(String id,
                                                                                                       ReadTimeoutParams readTimeout) {
    String endpoint = getConnection().getBaseUrl() + SERVICES_DATA_PREFIX + getConnection().getApiVersion() + JOBS_INGEST + id;
    HttpResponse httpResponse =
        getConnection().send(endpoint, HttpConstants.Method.DELETE, null, getDefaultHttpHeaders(), null, readTimeout);

    final Map<String, String> attributes = new HashMap<>(httpResponse.getHeaders());
    final InputStream result = Optional.ofNullable(httpResponse.getEntity()).map(HttpEntity::getContent).orElse(null);

    if (httpResponse.getStatusCode() == 204) {
      return org.mule.runtime.extension.api.runtime.operation.Result.<String, Map<String, String>>builder().output("Deleted")
          .attributes(attributes).build();
    }

    String resultString = result != null ? org.mule.runtime.core.api.util.IOUtils.toString(result) : null;

    return org.mule.runtime.extension.api.runtime.operation.Result.<String, Map<String, String>>builder().output(resultString)
        .attributes(attributes).build();
  }

  /**
   * Aborts a v2 ingest job with a PATCH of {"state":"Aborted"} and returns the job state parsed
   * from the reply.
   */
  @Override
  public org.mule.runtime.extension.api.runtime.operation.Result<BulkJobState, Map<String, String>> abortJobV2(String id,
                                                                                                              ReadTimeoutParams readTimeout) {
    String endpoint = getConnection().getBaseUrl() + SERVICES_DATA_PREFIX + getConnection().getApiVersion() + JOBS_INGEST + id;

    JSONObject jsonObject = new JSONObject();
    jsonObject.put(STATE, "Aborted");
    InputStream body = new ByteArrayInputStream(jsonObject.toString().getBytes());

    final Map<String, String> attributes;
    final String jsonResponse;

    try {
      // The body actually sent is this stream, built inside the try just before the PATCH.
      body = new ByteArrayInputStream(jsonObject.toString().getBytes());
      HttpResponse response =
          getConnection()
              .send(endpoint, HttpConstants.Method.PATCH, body, getDefaultHttpHeaders(), null, readTimeout);

      attributes = new HashMap<>(response.getHeaders());
      jsonResponse = IOUtils.toString(Optional.ofNullable(response.getEntity()).map(HttpEntity::getContent).orElse(null),
                                      StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new SalesforceException(e);
    }

    return org.mule.runtime.extension.api.runtime.operation.Result.<BulkJobState, Map<String, String>>builder()
        .output(mapJsonToBulkJobState(jsonResponse))
        .attributes(attributes)
        .build();
  }

  /**
   * Lists v2 ingest jobs filtered by concurrency mode and the PK chunking flag; a null concurrency
   * mode throws NullPointerException when the query string is built.
   */
  @Override
  public org.mule.runtime.extension.api.runtime.operation.Result<List<BulkJobV2Result>, Map<String, String>> getAllJobsV2(ConcurrencyMode concurrencyMode,
                                                                                                                         boolean isPkChunkingEnabled,
                                                                                                                         ReadTimeoutParams readTimeout) {
    String endpoint = getConnection().getBaseUrl() + SERVICES_DATA_PREFIX + getConnection()
        .getApiVersion() + "/jobs/ingest?concurrencyMode=" + concurrencyMode.toString() + "&isPkChunkingEnabled="
        + isPkChunkingEnabled;

    return getAllJobsResult(endpoint, readTimeout);
  }

  /**
   * Collects job records across all result pages, following nextRecordsUrl until the reply reports
   * done as true; the attributes come only from the first page's headers.
   */
  private org.mule.runtime.extension.api.runtime.operation.Result<List<BulkJobV2Result>, Map<String, String>> getAllJobsResult(String endpoint,
                                                                                                                              ReadTimeoutParams readTimeout) {
    String baseUrl = getConnection().getBaseUrl();
    try {
      List<BulkJobV2Result> results = new ArrayList<>();
      HttpResponse httpResponse =
          getConnection().send(endpoint, HttpConstants.Method.GET, null, getDefaultHttpHeaders(), null, readTimeout);
      Map<String, String> attributes = new HashMap<>(httpResponse.getHeaders());

      String jsonResponse =
          IOUtils.toString(Optional.ofNullable(httpResponse.getEntity()).map(HttpEntity::getContent).orElse(null),
                           StandardCharsets.UTF_8);
      // org.json throws JSONException when the body is not a JSON object, and that error is not
      // caught here.
      JSONObject jsonObject = new JSONObject(jsonResponse);
      addResultsFromResponse(results, jsonObject);

      // Each page must carry a boolean "done", since org.json's get throws when the key is
      // missing; with two pages, the first has done false and a next URL, and the second has done
      // true, so the loop runs once and the results keep server order.
      while (jsonObject.get("done") != null && !((Boolean) jsonObject.get("done"))) {
        // nextRecordsUrl is a path on the same host, so it is appended to the base URL.
        String nextItemsUrl = String.format("%s%s", baseUrl, jsonObject.getString("nextRecordsUrl"));

        httpResponse =
            getConnection().send(nextItemsUrl, HttpConstants.Method.GET, null, getDefaultHttpHeaders(), null, readTimeout);
        jsonResponse =
            IOUtils.toString(Optional.ofNullable(httpResponse.getEntity()).map(HttpEntity::getContent).orElse(null),
                             StandardCharsets.UTF_8);

        jsonObject = new JSONObject(jsonResponse);
        addResultsFromResponse(results, jsonObject);
      }

      return org.mule.runtime.extension.api.runtime.operation.Result.<List<BulkJobV2Result>, Map<String, String>>builder()
          .output(results)
          .attributes(attributes)
          .build();
    } catch (IOException e) {
      throw new SalesforceException(e);
    }
  }

  /**
   * Appends each element of the page's "records" array, in order, by turning it back into JSON
   * text and mapping it to BulkJobV2Result.
   */
  private void addResultsFromResponse(List<BulkJobV2Result> results, JSONObject jsonObject) {
    JSONArray response = (JSONArray) jsonObject.get("records");
    for (int idx = 0; idx < response.length(); idx++) {
      results.add(JSONObjectMapper.mapJsonToObject(response.getJSONObject(idx).toString(), BulkJobV2Result.class));
    }
  }

  /**
   * Parses the JSON job description returned by the ingest endpoints into BulkJobState.
   */
  private BulkJobState mapJsonToBulkJobState(String jsonBulkJobState) {
    return JSONObjectMapper.mapJsonToObject(jsonBulkJobState, BulkJobState.class);
  }

  /**
   * Creates a v2 query job by POSTing the query JSON with the caller's headers merged over the
   * defaults, then maps the reply to QueryJobState.
   */
  @Override
  public org.mule.runtime.extension.api.runtime.operation.Result<QueryJobState, Map<String, String>> createQueryJob(String query,
                                                                                                                  QueryJobOperationEnum operation,
                                                                                                                  String columnDelimiter,
                                                                                                                  String lineEnding,
                                                                                                                  Map<String, Object> requestHeaders,
                                                                                                                  ReadTimeoutParams readTimeout) {
    String endpoint = getConnection().getBaseUrl() + SERVICES_DATA_PREFIX + getConnection().getApiVersion() + JOBS_QUERY;
    String data = getJobInfoRequestForJobQuery(query, operation, lineEnding, columnDelimiter).toString();
    InputStream body = new ByteArrayInputStream(data.getBytes());

    try {
      Map<String, String> headers = getDefaultHttpHeaders();
      // Caller header values must be Strings, or the cast throws ClassCastException; a null map
      // throws NullPointerException.
      requestHeaders.forEach((k, v) -> headers.put(k, (String) v));
      HttpResponse httpResponse =
          getConnection().send(endpoint, HttpConstants.Method.POST, body, headers, null, readTimeout);
      Map<String, String> attributes = new HashMap<>(httpResponse.getHeaders());
      String response =
          IOUtils.toString(Optional.ofNullable(httpResponse.getEntity()).map(HttpEntity::getContent).orElse(null),
                           StandardCharsets.UTF_8);
      // Parsing into JSONObject first makes a reply that is not a JSON object fail with
      // JSONException before mapping.
      QueryJobState output = JSONObjectMapper.mapJsonToObject(new JSONObject(response).toString(), QueryJobState.class);
      return org.mule.runtime.extension.api.runtime.operation.Result.<QueryJobState, Map<String, String>>builder()
          .output(output)
          .attributes(attributes)
          .build();
    } catch (IOException e) {
      throw new SalesforceException(e);
    }
  }

  /**
   * Builds the body for a v2 query job; the content type is always CSV, and a null line ending or
   * delimiter is removed by org.json's put rather than sent as null.
   */
  private JSONObject getJobInfoRequestForJobQuery(String query, QueryJobOperationEnum operation, String lineEnding,
                                                  String columnDelimiter) {
    final JSONObject content = new JSONObject();
    content.put("operation", operation.getOperation());
    content.put("lineEnding", lineEnding);
    content.put("columnDelimiter", columnDelimiter);
    content.put("query", query);
    content.put("contentType", "CSV");

    return content;
  }

  /**
   * Aborts a v2 query job with a PATCH of {"state":"Aborted"} to ".../jobs/query/{id}" and returns
   * the parsed job info.
   */
  @Override
  public org.mule.runtime.extension.api.runtime.operation.Result<QueryJobInfo, Map<String, String>> abortQueryJob(String queryJobId,
                                                                                                                 ReadTimeoutParams readTimeout) {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put(STATE, "Aborted");
    InputStream body = new ByteArrayInputStream(jsonObject.toString().getBytes());
    String endpoint = getConnection().getBaseUrl() + SERVICES_DATA_PREFIX + getConnection().getApiVersion() + JOBS_QUERY
        + queryJobId;

    try {
      HttpResponse response =
          getConnection()
              .send(endpoint, HttpConstants.Method.PATCH, body, getDefaultHttpHeaders(), null, readTimeout);

      Map<String, String> attributes = new HashMap<>(response.getHeaders());
      String jsonResponse = IOUtils.toString(Optional.ofNullable(response.getEntity()).map(HttpEntity::getContent).orElse(null),
                                             StandardCharsets.UTF_8);
      QueryJobInfo output = JSONObjectMapper.mapJsonToObject(jsonResponse, QueryJobInfo.class);
      return org.mule.runtime.extension.api.runtime.operation.Result.<QueryJobInfo, Map<String, String>>builder()
          .output(output)
          .attributes(attributes)
          .build();
    } catch (IOException e) {
      throw new SalesforceException(e);
    }
  }

  /**
   * Deletes a v2 query job and discards the response; only a null id is rejected here, with
   * NullPointerException, so a blank id still produces a request.
   */
  @Override
  public void deleteQueryJob(String id, ReadTimeoutParams readTimeout) {
    Objects.requireNonNull(id);

    String endpoint = getConnection().getBaseUrl() + SERVICES_DATA_PREFIX + getConnection().getApiVersion() + JOBS_QUERY + id;

    getConnection().send(endpoint, HttpConstants.Method.DELETE, null, getDefaultHttpHeaders(), null, readTimeout);
  }

  /**
   * Reads one v2 query job and maps its JSON to QueryJobInfo, keeping the response headers as
   * attributes.
   */
  @Override
  public org.mule.runtime.extension.api.runtime.operation.Result<QueryJobInfo, Map<String, String>> getQueryJobInfo(String id,
                                                                                                                   ReadTimeoutParams readTimeout) {
    String endpoint = getConnection().getBaseUrl() + SERVICES_DATA_PREFIX + getConnection().getApiVersion() + JOBS_QUERY + id;

    try {
      HttpResponse httpResponse =
          getConnection()
              .send(endpoint, HttpConstants.Method.GET, null, getDefaultHttpHeaders(), null, readTimeout);
      Map<String, String> attributes = new HashMap<>(httpResponse.getHeaders());
      String response = IOUtils.toString(Optional.ofNullable(httpResponse.getEntity())
          .map(HttpEntity::getContent)
          .orElse(null), StandardCharsets.UTF_8);

      JSONObject jsonObject = new JSONObject(response);
      QueryJobInfo result = JSONObjectMapper.mapJsonToObject(jsonObject.toString(), QueryJobInfo.class);

      return org.mule.runtime.extension.api.runtime.operation.Result.<QueryJobInfo, Map<String, String>>builder()
                .output(result)
                .attributes(attributes)
                .build();
    } catch (IOException e) {
      throw new SalesforceException(e);
    }
  }

  /**
   * Lists v2 query jobs filtered by PK chunking and concurrency mode, with the job type filter
   * added only when one is given, and follows every result page.
   */
  @Override
  public org.mule.runtime.extension.api.runtime.operation.Result<List<QueryJobsInfoResult>, Map<String, String>> getAllQueryJobs(boolean isPkChunkingEnabled,
                                                                                                                                JobTypeEnum jobType,
                                                                                                                                ConcurrencyMode concurrencyMode,
                                                                                                                                ReadTimeoutParams readTimeout) {
    // Example: with PK chunking false, concurrency mode M and no job type, the query string ends
    // "?isPkChunkingEnabled=false&concurrencyMode=M" with no jobType parameter.
    String endpoint = getConnection().getBaseUrl() + SERVICES_DATA_PREFIX + getConnection().getApiVersion() + JOBS_QUERY +
        "?isPkChunkingEnabled=" + isPkChunkingEnabled + "&concurrencyMode=" + concurrencyMode.toString() + getJobType(jobType);

    try {
      return getAllQueryJobsResult(endpoint, readTimeout);
    } catch (IOException e) {
      throw new SalesforceException(e);
    }
  }

  /**
   * Uses the constant's name(), not toString, and returns "" for null so the URL simply gets no
   * jobType parameter.
   */
  private String getJobType(JobTypeEnum jobType) {
    return Objects.isNull(jobType) ? "" : "&jobType=" + jobType.name();
  }

  /**
   * Same paging loop as getAllJobsResult but for query jobs; the IOException is thrown to
   * getAllQueryJobs, which wraps it in SalesforceException.
   */
  private org.mule.runtime.extension.api.runtime.operation.Result<List<QueryJobsInfoResult>, Map<String, String>> getAllQueryJobsResult(String endpoint,
                                                                                                                                       ReadTimeoutParams readTimeout)
      throws IOException {
    String baseUrl = getConnection().getBaseUrl();
    List<QueryJobsInfoResult> results = new ArrayList<>();
    HttpResponse httpResponse =
        getConnection().send(endpoint, HttpConstants.Method.GET, null, getDefaultHttpHeaders(), null, readTimeout);
    Map<String, String> attributes = new HashMap<>(httpResponse.getHeaders());
    String jsonResponse =
        IOUtils.toString(Optional.ofNullable(httpResponse.getEntity()).map(HttpEntity::getContent).orElse(null),
                         StandardCharsets.UTF_8);
    JSONObject jsonObject = new JSONObject(jsonResponse);
    addResultsFromQueryJobsResponse(results, jsonObject);

    // Every page must contain a boolean "done" field, because org.json's get throws JSONException
    // when it is missing; the loop ends on the first page whose value is true.
    while (jsonObject.get("done") != null && !((Boolean) jsonObject.get("done"))) {
        String nextItemsUrl = baseUrl + jsonObject.getString("nextRecordsUrl");

        httpResponse =
            getConnection().send(nextItemsUrl, HttpConstants.Method.GET, null, getDefaultHttpHeaders(), null, readTimeout);
        jsonResponse =
            IOUtils.toString(Optional.ofNullable(httpResponse.getEntity()).map(HttpEntity::getContent).orElse(null),
                             StandardCharsets.UTF_8);

        jsonObject = new JSONObject(jsonResponse);
        addResultsFromQueryJobsResponse(results, jsonObject);
    }

    return org.mule.runtime.extension.api.runtime.operation.Result.<List<QueryJobsInfoResult>, Map<String, String>> builder()
        .output(results).attributes(attributes)
            .build();
  }

  /**
   * Maps each element of the page's "records" array to QueryJobsInfoResult and appends it, keeping
   * server order across pages.
   */
  private void addResultsFromQueryJobsResponse(List<QueryJobsInfoResult> results, JSONObject jsonObject) {
    JSONArray response = (JSONArray) jsonObject.get("records");
        for (int idx = 0; idx < response.length(); idx++) {
          results.add(JSONObjectMapper.mapJsonToObject(response.getJSONObject(idx).toString(), QueryJobsInfoResult.class));
    }
  }
}
