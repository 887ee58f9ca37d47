package org.mule.extension.salesforce.internal.service;

import com.garletia.connectors.commons.template.service.ConnectorService;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.mule.extension.salesforce.api.bulk.BatchContentType;
import org.mule.extension.salesforce.api.bulk.BatchInfo;
import org.mule.extension.salesforce.api.bulk.BulkJobState;
import org.mule.extension.salesforce.api.bulk.BulkJobV2Result;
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
import org.mule.extension.salesforce.internal.model.service.bulk.BulkV2Details;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.api.bulk.BulkOperationResult;

/**
 * Service providing methods to interact with the Bulk APIs
 *
 */
public interface BulkService extends ConnectorService {

  /**
   * Creates a new job.
   *
   * @param operation type of operation that the Job performs on the records
   * @param objectType object type (customName or standard) that the job performs the operation on
   * @param request details of the job to create
   * @param headers headers for the request
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return the {@link JobInfo} of the created job
   */
  JobInfo createJob(OperationEnum operation, String objectType, CreateJobRequest request, Map<String, Object> headers,
                    ReadTimeoutParams readTimeout);

  /**
   * Closes the job
   *
   * @param jobId the ID of the job to close
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return the {@link JobInfo} of the closed job
   */
  JobInfo closeJob(String jobId, ReadTimeoutParams readTimeout);

  /**
   * Aborts the job
   * 
   * @param jobId the ID of the job to abort
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return the {@link JobInfo} of the aborted job
   */
  JobInfo abortJob(String jobId, ReadTimeoutParams readTimeout);

  /**
   * Checks the job status
   * 
   * @param jobId the ID of the job to check
   * @param contentType type of the content used in the batches
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return the {@link JobInfo}
   */
  JobInfo jobInfo(String jobId, ContentType contentType, ReadTimeoutParams readTimeout);

  /**
   * Adds a new Batch to a job.
   *
   * @param jobInfo Information about the job
   * @param input Entity content to be inserted in the Bulk
   * @param headers headers Input custom header object.
   * @param batchRetryTimeout Number of milliseconds to wait until the batch's status is checked again.
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return {@link BatchInfo}
   */
  BatchInfo createBatch(JobInfo jobInfo, List<Map<String, Object>> input, Map<String, Object> headers, Integer batchRetryTimeout,
                        ReadTimeoutParams readTimeout);

  /**
   * Adds a new Batch to a job.
   *
   * @param jobInfo Information about the job
   * @param inputStream Contents of the batch. For example, a list of account records.
   * @param headers headers Input custom header object.
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return {@link BatchInfo}
   */
  BatchInfo createBatchStream(JobInfo jobInfo, InputStream inputStream, Map<String, Object> headers, ReadTimeoutParams readTimeout);

  /**
   * Adds a new Batch to a job.
   *
   * @param inputEvent Information about the job
   * @param input Contents of the batch.
   * @param eventHeaders headers Input custom header object.
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return {@link BatchInfo}
   */
  BatchInfo createBatchForQuery(JobInfo inputEvent, String input, Map<String, Object> eventHeaders, ReadTimeoutParams readTimeout);

  /**
   * Gets the results from a Batch.
   *
   * @param batchInfo Information about the batch
   * @param batchContentType type of the content returned by the batch
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return {@link BulkOperationResult}
   */
  BulkOperationResult<Result> batchResult(BatchInfo batchInfo, BatchContentType batchContentType, ReadTimeoutParams readTimeout);

  /**
   * Gets the results from a Batch.
   *
   * @param batchInfo Information about the batch
   * @param headers headers Input custom header object.
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return the result in a Stream of bytes
   */
  InputStream batchResultStream(BatchInfo batchInfo, Map<String, Object> headers, ReadTimeoutParams readTimeout);

  /**
   * Gets updated information about a Batch.
   *
   * @param batchInfo Information about the batch
   * @param contentType type of the content returned by the batch
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return {@link BatchInfo} object
   */
  BatchInfo batchInfo(BatchInfo batchInfo, BatchContentType contentType, ReadTimeoutParams readTimeout);

  /**
   * Gets the results of a query added to a Batch.
   *
   * <p>
   * This operation is only valid for query jobs. The result ID for this operation is returned from the getQueryResultList()
   * operation.
   * 
   * @param batchInfo Information about the batch
   * @param resultId the ID of the query result to be retrieved
   * @param headers headers Input custom header object.
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return the result in a Stream of bytes
   */
  InputStream getQueryResultStream(BatchInfo batchInfo, String resultId, Map<String, Object> headers, ReadTimeoutParams readTimeout);

  /**
   * Gets the result(s) of a query added to a Batch.
   * 
   * @param batchInfo Information about the batch
   * @param contentType type of the content returned by the batch
   * @param headers headers Input custom header object.
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return A list of result IDs from the job.
   */
  List<String> getQueryResultList(BatchInfo batchInfo, ContentType contentType, Map<String, Object> headers,
                                  ReadTimeoutParams readTimeout);

  /**
   * Gets a list of the Batches for the specified job, and includes information about each Batch.
   * 
   * @param jobId the ID of the job for which to return batch details
   * @param contentType type of the content to return for a batch
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return List of Batch {@link BatchInfo} of the job
   */
  List<BatchInfo> batchInfoList(String jobId, BatchContentType contentType, ReadTimeoutParams readTimeout);

  /**
   * Gets the result(s) of a query added to a Batch.
   * 
   * @param batchInfo Information about the batch
   * @param contentType type of the content to return for a batch
   * @param headers headers Input custom header object.
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return the result in a Stream of bytes
   */
  InputStream queryResultStream(BatchInfo batchInfo, ContentType contentType, Map<String, Object> headers,
                                ReadTimeoutParams readTimeout);

  /**
   * Insert, update, upsert, or delete records asynchronously using Bulk API 2.0.
   * 
   * @param objectType Object type (customName or standard) that the job performs the operation on
   * @param input Contents of the batch.
   * @param properties Information about the Bulk injection.
   * @param operation The Bulk V2 operation type "insert" or "delete" or "upsert" or "update".
   * @param headers headers Input custom header object.
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return A response with the Bulk's state
   */
  org.mule.runtime.extension.api.runtime.operation.Result<BulkJobState, Map<String, String>> createBulkV2(String objectType,
                                                                                                         InputStream input,
                                                                                                         BulkV2Details properties,
                                                                                                         String operation,
                                                                                                         Map<String, Object> headers,
                                                                                                         ReadTimeoutParams readTimeout);

  /**
   * Gets information about a Bulk API 2.0 job.
   * 
   * @param jobId the ID of the job
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return A response with the Bulk's state
   */
  org.mule.runtime.extension.api.runtime.operation.Result<BulkJobState, Map<String, String>> getBulkV2State(String jobId,
                                                                                                           ReadTimeoutParams readTimeout);

  /**
   * Gets information about a Bulk API 2.0 successful records.
   * 
   * @param jobId the ID of the job
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return A response with the Bulk's information
   */
  org.mule.runtime.extension.api.runtime.operation.Result<List<JobSuccessfulRecordResult>, Map<String, String>> getJobSuccessfulRecords(String jobId,
                                                                                                                                      ReadTimeoutParams readTimeout);

  /**
   * Gets information about a Bulk API 2.0 job unprocessed records.
   * 
   * @param jobId the ID of the job
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return A response with the Bulk's information
   */
  org.mule.runtime.extension.api.runtime.operation.Result<List<JobUnprocessedRecordResult>, Map<String, String>> getJobUnprocessedRecords(String jobId,
                                                                                                                                        ReadTimeoutParams readTimeout);

  /**
   * Gets information about a Bulk API 2.0 job that failed to process.
   * 
   * @param jobId the ID of the job
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return A response with the Bulk's information
   */
  org.mule.runtime.extension.api.runtime.operation.Result<List<JobFailedRecordResults>, Map<String, String>> checkJobFailureV2(String jobId,
                                                                                                                             ReadTimeoutParams readTimeout);

  /**
   * Deletes a Bulk API 2.0 job.
   * 
   * @param jobId the ID of the job
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return A response with a description of the performed operation
   */
  org.mule.runtime.extension.api.runtime.operation.Result<String, Map<String, String>> deleteJob(String jobId,
                                                                                               ReadTimeoutParams readTimeout);

  /**
   * Aborts a bulk v2 job.
   * 
   * @param jobId the ID of the job
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return the current status of the job
   */
  org.mule.runtime.extension.api.runtime.operation.Result<BulkJobState, Map<String, String>> abortJobV2(String jobId,
                                                                                                       ReadTimeoutParams readTimeout);

  /**
   * Get information about all jobs v2
   * 
   * @param concurrencyMode the concurrency mode of the jobs to retrieve
   * @param includeAll an optional value to include all the info related to a job
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return A list of BulkJobResults
   */
  org.mule.runtime.extension.api.runtime.operation.Result<List<BulkJobV2Result>, Map<String, String>> getAllJobsV2(ConcurrencyMode concurrencyMode,
                                                                                                                  boolean includeAll,
                                                                                                                  ReadTimeoutParams readTimeout);

  /**
   * Creates a query for the Bulk API 2.0.
   * 
   * @param objectType Object type (customName or standard) that the job performs the operation on
   * @param operation The operation type "query" or "queryAll".
   * @param query SOQL query to use in the job.
   * @param contentType type of the content of the job
   * @param headers headers Input custom header object.
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return A response with the Bulk's state
   */
  org.mule.runtime.extension.api.runtime.operation.Result<QueryJobState, Map<String, String>> createQueryJob(String objectType,
                                                                                                            QueryJobOperationEnum operation,
                                                                                                            String query,
                                                                                                            String contentType,
                                                                                                            Map<String, Object> headers,
                                                                                                            ReadTimeoutParams readTimeout);

  /**
   * Aborts a query for the Bulk API 2.0.
   * 
   * @param jobId jobId Job identifier returned when the job was created.
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return A response with the new Bulk's state
   */
  org.mule.runtime.extension.api.runtime.operation.Result<QueryJobInfo, Map<String, String>> abortQueryJob(String jobId,
                                                                                                          ReadTimeoutParams readTimeout);

  /**
   * Deletes a query for the Bulk API 2.0.
   * 
   * @param jobId jobId Job identifier returned when the job was created.
   * @param readTimeout the maximum value bulk waits before stop processing a request
   */
  void deleteQueryJob(String jobId, ReadTimeoutParams readTimeout);

  /**
   * Checks information about a query for the Bulk API 2.0.
   * 
   * @param jobId jobId Job identifier returned when the job was created.
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return Information about the Bulk's state
   */
  org.mule.runtime.extension.api.runtime.operation.Result<QueryJobInfo, Map<String, String>> getQueryJobInfo(String jobId,
                                                                                                            ReadTimeoutParams readTimeout);

  /**
   * Obtains information about the job to Bulk API 2.0.
   * 
   * @param includeAll a flag that specifies whether all the jobs ever created should be retrieved.
   * @param jobType the type of the jobs to retrieve
   * @param concurrencyMode the concurrency mode of the jobs to retrieve
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return Information about the Bulk's state
   */
  org.mule.runtime.extension.api.runtime.operation.Result<List<QueryJobsInfoResult>, Map<String, String>> getAllQueryJobs(boolean includeAll,
                                                                                                                         JobTypeEnum jobType,
                                                                                                                         ConcurrencyMode concurrencyMode,
                                                                                                                         ReadTimeoutParams readTimeout);

}
