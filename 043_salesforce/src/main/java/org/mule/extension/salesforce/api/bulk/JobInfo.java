/*
 * Mutable holder for the settings and progress counters of a Bulk API v1 job, with one getter and
 * setter per field and no other logic. Callers fill it field by field. Nothing here checks that
 * values agree with each other, such as the batch counts against numberBatchesTotal.
 */
package org.mule.extension.salesforce.api.bulk;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * A Bulk API v1 job: its settings and progress.
 */
public class JobInfo implements Serializable {

  /**
   * Fixed at 1 so that adding fields keeps older serialized forms readable; a field missing from
   * an old stream reads as its default, for example 0 or false. Changing a field's type still
   * breaks those streams.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Null until setId is called; the setter accepts any string without checking its form.
   */
  private String id;
  private OperationEnum operation;
  private String object;
  private String createdById;
  /**
   * LocalDateTime carries no zone or offset, so both timestamps hold only the local date and time
   * given to their setters.
   */
  private LocalDateTime createdDate;
  private LocalDateTime systemModstamp;
  /**
   * Null until set; once set, it is one of the seven JobStateEnum constants, from Open through
   * JobComplete.
   */
  private JobStateEnum state;
  private String externalIdFieldName;
  private ConcurrencyMode concurrencyMode;
  /**
   * A primitive, so an unset value reads as false and can't be told apart from an explicit false.
   */
  private boolean fastPathEnabled;
  /**
   * Batch counts are ints that default to 0, so 0 can mean either no batches or never set.
   * numberBatchesTotal is stored on its own and is not computed from the other four counts.
   */
  private int numberBatchesQueued;
  private int numberBatchesInProgress;
  private int numberBatchesCompleted;
  private int numberBatchesFailed;
  private int numberBatchesTotal;
  /**
   * Record counts are long, unlike the int batch counts, so they can hold values above
   * Integer.MAX_VALUE (2,147,483,647).
   */
  private long numberRecordsProcessed;
  private int numberRetries;
  private ContentType contentType;
  /**
   * Stored as a double, so a value such as 58.0 keeps its decimal form; it reads 0.0 until set.
   */
  private double apiVersion;
  private String assignmentRuleId;
  private long numberRecordsFailed;
  /**
   * The three processing times are longs that default to 0. No conversion happens here, so they
   * keep whatever unit the caller supplies.
   */
  private long totalProcessingTime;
  private long apiActiveProcessingTime;
  private long apexProcessingTime;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public OperationEnum getOperation() {
    return operation;
  }

  public void setOperation(OperationEnum operation) {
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

  public LocalDateTime getCreatedDate() {
    return createdDate;
  }

  public void setCreatedDate(LocalDateTime createdDate) {
    this.createdDate = createdDate;
  }

  public LocalDateTime getSystemModstamp() {
    return systemModstamp;
  }

  public void setSystemModstamp(LocalDateTime systemModstamp) {
    this.systemModstamp = systemModstamp;
  }

  public JobStateEnum getState() {
    return state;
  }

  public void setState(JobStateEnum state) {
    this.state = state;
  }

  public String getExternalIdFieldName() {
    return externalIdFieldName;
  }

  public void setExternalIdFieldName(String externalIdFieldName) {
    this.externalIdFieldName = externalIdFieldName;
  }

  public ConcurrencyMode getConcurrencyMode() {
    return concurrencyMode;
  }

  public void setConcurrencyMode(ConcurrencyMode concurrencyMode) {
    this.concurrencyMode = concurrencyMode;
  }

  public boolean isFastPathEnabled() {
    return fastPathEnabled;
  }

  public void setFastPathEnabled(boolean fastPathEnabled) {
    this.fastPathEnabled = fastPathEnabled;
  }

  public int getNumberBatchesQueued() {
    return numberBatchesQueued;
  }

  public void setNumberBatchesQueued(int numberBatchesQueued) {
    this.numberBatchesQueued = numberBatchesQueued;
  }

  public int getNumberBatchesInProgress() {
    return numberBatchesInProgress;
  }

  public void setNumberBatchesInProgress(int numberBatchesInProgress) {
    this.numberBatchesInProgress = numberBatchesInProgress;
  }

  public int getNumberBatchesCompleted() {
    return numberBatchesCompleted;
  }

  public void setNumberBatchesCompleted(int numberBatchesCompleted) {
    this.numberBatchesCompleted = numberBatchesCompleted;
  }

  public int getNumberBatchesFailed() {
    return numberBatchesFailed;
  }

  public void setNumberBatchesFailed(int numberBatchesFailed) {
    this.numberBatchesFailed = numberBatchesFailed;
  }

  public int getNumberBatchesTotal() {
    return numberBatchesTotal;
  }

  public void setNumberBatchesTotal(int numberBatchesTotal) {
    this.numberBatchesTotal = numberBatchesTotal;
  }

  public long getNumberRecordsProcessed() {
    return numberRecordsProcessed;
  }

  public void setNumberRecordsProcessed(long numberRecordsProcessed) {
    this.numberRecordsProcessed = numberRecordsProcessed;
  }

  public int getNumberRetries() {
    return numberRetries;
  }

  public void setNumberRetries(int numberRetries) {
    this.numberRetries = numberRetries;
  }

  public ContentType getContentType() {
    return contentType;
  }

  public void setContentType(ContentType contentType) {
    this.contentType = contentType;
  }

  public double getApiVersion() {
    return apiVersion;
  }

  public void setApiVersion(double apiVersion) {
    this.apiVersion = apiVersion;
  }

  public String getAssignmentRuleId() {
    return assignmentRuleId;
  }

  public void setAssignmentRuleId(String assignmentRuleId) {
    this.assignmentRuleId = assignmentRuleId;
  }

  public long getNumberRecordsFailed() {
    return numberRecordsFailed;
  }

  public void setNumberRecordsFailed(long numberRecordsFailed) {
    this.numberRecordsFailed = numberRecordsFailed;
  }

  public long getTotalProcessingTime() {
    return totalProcessingTime;
  }

  public void setTotalProcessingTime(long totalProcessingTime) {
    this.totalProcessingTime = totalProcessingTime;
  }

  public long getApiActiveProcessingTime() {
    return apiActiveProcessingTime;
  }

  public void setApiActiveProcessingTime(long apiActiveProcessingTime) {
    this.apiActiveProcessingTime = apiActiveProcessingTime;
  }

  public long getApexProcessingTime() {
    return apexProcessingTime;
  }

  public void setApexProcessingTime(long apexProcessingTime) {
    this.apexProcessingTime = apexProcessingTime;
  }
}
