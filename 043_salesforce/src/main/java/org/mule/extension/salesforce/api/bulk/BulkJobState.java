/*
 * A serializable, field-by-field mirror of a Bulk API v2 ingest job, with plain getters and
 * setters and no conversion or checks. Its first fourteen fields match BulkJobV2Result by name and
 * type. It adds the record counts, retries, three processing times, an error message, a content
 * URL and an assignment rule id. The two classes share no supertype, so one cannot be passed where
 * the other is expected.
 */
package org.mule.extension.salesforce.api.bulk;

import java.io.Serializable;

/**
 * State of a Bulk API v2 ingest job as the service returns it in JSON.
 */
public class BulkJobState implements Serializable {

  /**
   * Kept at 1 so serialized instances stay loadable. Changing it makes previously serialized forms
   * fail to deserialize.
   */
  private static final long serialVersionUID = 1L;

  private String id;
  private String operation;
  private String object;
  private String createdById;
  /**
   * Both timestamps are plain unparsed strings, unlike the LocalDateTime fields of BatchInfo, so
   * comparing them here compares text, not time.
   */
  private String createdDate;
  private String systemModstamp;
  /**
   * Free text rather than an enum such as BatchStateEnum, so any string can be stored, including
   * values no constant covers.
   */
  private String state;
  private String externalIdFieldName;
  private String concurrencyMode;
  private String contentType;
  private String apiVersion;
  private String jobType;
  private String lineEnding;
  private String columnDelimiter;
  /**
   * The int fields from here to apexProcessingTime default to 0 when never set. A real 0 and a
   * missing value therefore cannot be told apart.
   */
  private int numberRecordsProcessed;
  private int numberRecordsFailed;
  private int retries;
  /**
   * The three processing times are int here, while BatchInfo holds the same three as long.
   */
  private int totalProcessingTime;
  private int apiActiveProcessingTime;
  private int apexProcessingTime;
  /**
   * The error message and the two fields after it stay null unless set.
   */
  private String errorMessage;
  private String contentUrl;
  private String assignmentRuleId;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getOperation() {
    return operation;
  }

  public void setOperation(String operation) {
    this.operation = operation;
  }

  public String getObject() {
    return object;
  }

  public void setObject(String object) {
    this.object = object;
  }

  public String getCreatedById() {
    return createdById;
  }

  public void setCreatedById(String createdById) {
    this.createdById = createdById;
  }

  public String getCreatedDate() {
    return createdDate;
  }

  public void setCreatedDate(String createdDate) {
    this.createdDate = createdDate;
  }

  public String getSystemModstamp() {
    return systemModstamp;
  }

  public void setSystemModstamp(String systemModstamp) {
    this.systemModstamp = systemModstamp;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public String getExternalIdFieldName() {
    return externalIdFieldName;
  }

  public void setExternalIdFieldName(String externalIdFieldName) {
    this.externalIdFieldName = externalIdFieldName;
  }

  public String getConcurrencyMode() {
    return concurrencyMode;
  }

  public void setConcurrencyMode(String concurrencyMode) {
    this.concurrencyMode = concurrencyMode;
  }

  public String getContentType() {
    return contentType;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public String getApiVersion() {
    return apiVersion;
  }

  public void setApiVersion(String apiVersion) {
    this.apiVersion = apiVersion;
  }

  public String getJobType() {
    return jobType;
  }

  public void setJobType(String jobType) {
    this.jobType = jobType;
  }

  public String getLineEnding() {
    return lineEnding;
  }

  public void setLineEnding(String lineEnding) {
    this.lineEnding = lineEnding;
  }

  public String getColumnDelimiter() {
    return columnDelimiter;
  }

  public void setColumnDelimiter(String columnDelimiter) {
    this.columnDelimiter = columnDelimiter;
  }

  public int getNumberRecordsProcessed() {
    return numberRecordsProcessed;
  }

  /**
   * Stores the value as given; negative numbers are not rejected.
   */
  public void setNumberRecordsProcessed(int numberRecordsProcessed) {
    this.numberRecordsProcessed = numberRecordsProcessed;
  }

  public int getNumberRecordsFailed() {
    return numberRecordsFailed;
  }

  public void setNumberRecordsFailed(int numberRecordsFailed) {
    this.numberRecordsFailed = numberRecordsFailed;
  }

  public int getRetries() {
    return retries;
  }

  public void setRetries(int retries) {
    this.retries = retries;
  }

  public int getTotalProcessingTime() {
    return totalProcessingTime;
  }

  public void setTotalProcessingTime(int totalProcessingTime) {
    this.totalProcessingTime = totalProcessingTime;
  }

  public int getApiActiveProcessingTime() {
    return apiActiveProcessingTime;
  }

  public void setApiActiveProcessingTime(int apiActiveProcessingTime) {
    this.apiActiveProcessingTime = apiActiveProcessingTime;
  }

  public int getApexProcessingTime() {
    return apexProcessingTime;
  }

  public void setApexProcessingTime(int apexProcessingTime) {
    this.apexProcessingTime = apexProcessingTime;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public String getContentUrl() {
    return contentUrl;
  }

  public void setContentUrl(String contentUrl) {
    this.contentUrl = contentUrl;
  }

  public String getAssignmentRuleId() {
    return assignmentRuleId;
  }

  /**
   * Like every setter in this class, stores the value unchanged, null included.
   */
  public void setAssignmentRuleId(String assignmentRuleId) {
    this.assignmentRuleId = assignmentRuleId;
  }
}
