package org.mule.extension.salesforce.internal.service;

import com.garletia.connectors.commons.template.service.ConnectorService;
import com.sforce.soap.partner.QueryResult;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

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
import org.mule.extension.salesforce.internal.param.MergeRecord;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.api.bulk.BulkOperationResult;

/**
 * Service providing core Salesforce operations
 *
 */
public interface CoreService extends ConnectorService {

  /**
   * Create a new object of the specified type for the given set of records
   * 
   * @param type Type of the object to create
   * @return Result of the create operation for each record
   */
  BulkOperationResult<Result> create(String type, List<Map<String, Object>> records, Map<String, Object> customHeaders,
                                     ReadTimeoutParams readTimeout);

  /**
   * Updates the field values of the specified objects having the specified identifier
   * 
   * @param type Type of the objects to update
   * @return Result of the update operation for each record
   */
  BulkOperationResult<Result> update(String type, List<Map<String, Object>> records, Map<String, Object> customHeaders,
                                     ReadTimeoutParams readTimeout);

  /**
   * Upserts the specified list of sObjects.
   * 
   * @param type Type of the record to upsert
   * @param externalIdFieldName Name of the external ID field
   * @return Object that provides the result of the upsert call
   */
  public BulkOperationResult<UpsertResult> upsert(String externalIdFieldName, String type, List<Map<String, Object>> records,
                                                  Map<String, Object> customHeaders, ReadTimeoutParams readTimeout);

  /**
   * Merges up to three records of the same type into one of the records. Deletes the others.
   * 
   * @param type Type of the record to merge
   * @return Result of the merge operation
   */
  MergeResult merge(String type, List<String> mergeRecords, Map<String, Object> fieldsToUpdate, Map<String, Object> customHeaders,
                    ReadTimeoutParams readTimeout);

  /**
   * Performs the merge operation on up to three records of the same type.
   *
   * @param mergeRecords Dto with a list of records to merge
   * @param customHeaders headers Input custom header object.
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return Object that provides the result of the merge call
   */
  List<MergeResult> multipleMerge(List<MergeRecord> mergeRecords, Map<String, Object> customHeaders,
                                  ReadTimeoutParams readTimeout);

  /**
   * Deletes one or more records.
   * 
   * @param ids IDs of the records to delete
   * @return List of result objects that provide information for each changed account
   */
  BulkOperationResult<Result> delete(List<String> ids, Map<String, Object> customHeaders, ReadTimeoutParams readTimeout);

  /**
   * Retrieves the specified objects using the specified record identifiers.
   * 
   * @param type Object type of the Object to retrieve
   * @return Retrieved Object
   */
  List<Map<String, Object>> retrieve(String type, List<String> ids, List<String> fields, Map<String, Object> sobjectHeaders,
                                     ReadTimeoutParams readTimeout);

  /**
   * Converts leads in Salesforce.
   * 
   * @return Object that provides the result of the lead conversion call
   */
  LeadConvertResult convertLead(LeadConvertRequest leadConverterDto, Map<String, Object> customHeaders,
                                ReadTimeoutParams readTimeout);

  /**
   * Find duplicates by IDs without allow or blockList.
   * 
   * @param ids A list of record IDs to search for duplicates.
   * @param customHeaders headers Input custom header object.
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return Information about the results of the search for duplicate records.
   */
  List<FindDuplicatesResult> findDuplicatesByIds(List<String> ids, Map<String, Object> customHeaders, ReadTimeoutParams readTimeout);

  /**
   * Find duplicates by duplicate rule.
   * 
   * @param records A map of field names and values of the records to search for duplicates.
   * @param objectType Salesforce SObject type whose duplicate rules and matching behavior is used.
   * @param customHeaders headers Input custom header object.
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return Information about the results of the search for duplicate records.
   */
  List<FindDuplicatesResult> findDuplicates(List<Map<String, Object>> records, String objectType,
                                            Map<String, Object> customHeaders, ReadTimeoutParams readTimeout);

  /**
   * Publishes to a Salesforce Topic.
   * 
   * @param topicName Name of the topic
   * @param replayOption ReplayOption to use
   * @param replayId Value to use when using the custom ReplayOption
   * @param readTimeout the maximum value bulk waits before stop processing a request
   */
  Result publishTopic(String topicName, String replayOption, String replayId, ReadTimeoutParams readTimeout);

  /**
   * Publishes a Salesforce Streaming channel.
   * 
   * @param channelName the name of the channel
   * @param replayOption the replay option to use
   * @param replayId the last replay ID
   * @param readTimeout the value of the read timeout
   */
  public Result publishStreamingChannel(String channelName, String replayOption, String replayId, ReadTimeoutParams readTimeout);

  /**
   * Publish an event to the given channel.
   * 
   * @param events list of events to publish {@link GenericStreamingEvent}
   * @param channelName name of the channel to publish the events to
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return list of {@link PushEventResult}
   */
  List<PushEventResult> pushGenericEvent(List<GenericStreamingEvent> events, String channelName, ReadTimeoutParams readTimeout);

  /**
   * Publish a list of new platform event to the given message type.
   * 
   * @param eventName name of the message to publish
   * @param messages list of messages to publish
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return list of {@link Result}
   */
  List<Result> publishPlatformEventMessages(String eventName, List<Map<String, Object>> messages,
                                            Map<String, Object> customHeader, ReadTimeoutParams readTimeout);

  /**
   * Executes a Salesforce SOQL Query on the connection, returning only available objects (not deleted ones)
   *
   * @param query SOQL query to execute
   * @param headers query headers
   * @param autoPage Whether to automatically fetch all remaining pages
   * @param customHeaders headers Input custom header object.
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return Query result
   */
  QueryResult query(String query, Map<String, String> headers, boolean autoPage, Map<String, Object> customHeaders,
                    ReadTimeoutParams readTimeout);

  /**
   * Executes a Salesforce SOQL Query on the connection, returning only available objects (not deleted ones). It does not use
   * pagination.
   *
   * @param query SOQL query to execute
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return Query result
   */
  List<Map<String, Object>> nonPaginatedQuery(String query, Map<String, String> headers, Map<String, Object> customHeaders,
                                              ReadTimeoutParams readTimeout);

  /**
   * Executes a Salesforce SOQL Query on the connection, returning both available and archived objects
   *
   * @param query SOQL query to execute
   * @param headers query headers
   * @param autoPage Whether to automatically fetch all remaining pages
   * @param customHeaders headers Input custom header object.
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return Query result
   */
  QueryResult queryAll(String query, Map<String, String> headers, boolean autoPage, Map<String, Object> customHeaders,
                       ReadTimeoutParams readTimeout);

  /**
   * Retrieves the next batch of objects from a query.
   *
   * @param queryId ID of the next batch of objects to retrieve
   * @param customHeaders headers Input custom header object.
   * @param readTimeout the maximum value bulk waits before stop processing a request
   * @return Query result
   */
  QueryResult queryMore(String queryId, Map<String, Object> customHeaders, ReadTimeoutParams readTimeout);

  /**
   * Executes a text search in your organization’s data.
   * 
   * @param searchString Search string that specifies the text expression to search for
   * @return SearchResult object that contains the response
   */
  SearchResult search(String searchString, Map<String, String> headers, Map<String, Object> customHeaders,
                      ReadTimeoutParams readTimeout);

  /**
   * Retrieve information about the logged-in user.
   * 
   * @return Information about the logged-in user
   */
  GetUserInfoResult getUserInfo(ReadTimeoutParams readTimeout);

  /**
   * Resets a user’s password using the default password policy.
   * 
   * @param userId ID of the user whose password is reset
   * @return Information about the password reset
   */
  ResetPasswordResult resetPassword(String userId, ReadTimeoutParams readTimeout);

  /**
   * Retrieves the list of individual records that have been updated (added or changed) within the given timespan for the
   * specified object
   * 
   * @param objectType Type of the objects to retrieve information from
   * @param startDate Starting time for the returned list of IDs
   * @param endDate Ending time for the returned list of IDs
   * @return List of updated IDs corresponding to updated record
   */
  GetUpdatedResult getUpdated(String objectType, LocalDateTime startDate, LocalDateTime endDate, ReadTimeoutParams readTimeout);

  /**
   * Retrieves the list of deleted records for the specified object within the specified timespan.
   * 
   * @param objectType Type of the objects to retrieve information from
   * @param startDate Starting time for the returned list of IDs
   * @param endDate Ending time for the returned list of IDs
   * @return List of deleted IDs corresponding to deleted records
   */
  GetDeletedResult getDeleted(String objectType, LocalDateTime startDate, LocalDateTime endDate, ReadTimeoutParams readTimeout);

  /**
   * Sets or resets a user’s password.
   * 
   * @param userId ID of the user (String)
   * @param password New password that should be set. (String)
   * @param readTimeout the maximum value bulk waits before stop processing a request
   */
  void setPassword(String userId, String password, ReadTimeoutParams readTimeout);

  /**
   * Retrieves the system timestamp (Coordinated Universal Time (UTC) from the Force instance that the connection is bound to.
   * 
   * @return System timestamp expressed in Coordinated Universal Time (UTC). (LocalDateTime)
   * @param readTimeout the maximum number of seconds the invocation can last. After this time the invocation is stopped and a
   *        TIMEOUT error message is thrown
   */
  LocalDateTime getServerTimestamp(ReadTimeoutParams readTimeout);

  /**
   * Changes a user’s password.
   * 
   * @param oldPassword User’s old password
   * @param newPassword Desired user’s new password.
   * @param readTimeout the maximum value bulk waits before stop processing a request
   */
  void changeOwnPassword(String oldPassword, String newPassword, ReadTimeoutParams readTimeout);
}
