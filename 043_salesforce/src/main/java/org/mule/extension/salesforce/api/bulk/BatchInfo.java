/*
 * A serializable holder for one batch's own id and its job's id, its state with a message, two
 * timestamps, two record counts and three processing times. Every field is set and read through
 * plain accessors, with no checks and no derived values.
 */
package org.mule.extension.salesforce.api.bulk;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * State of one batch of a Bulk API v1 job.
 */
public class BatchInfo implements Serializable {

  /**
   * Kept at 1 so serialized instances stay loadable. Changing it makes previously serialized forms
   * fail to deserialize.
   */
  private static final long serialVersionUID = 1L;

  private String id;
  private String jobId;
  /**
   * Null until set; otherwise one of the five BatchStateEnum constants.
   */
  private BatchStateEnum state;
  private String stateMessage;
  /**
   * LocalDateTime carries no zone or offset, so the time zone these values were expressed in is
   * not recorded.
   */
  private LocalDateTime createdDate;
  private LocalDateTime systemModstamp;
  /**
   * Both counts default to 0 when never set, so a batch with no processed records looks the same
   * as one whose count was never filled.
   */
  private int numberRecordsProcessed;
  private int numberRecordsFailed;
  /**
   * The three processing times are held as long here, while BulkJobState keeps the same three as
   * int.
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

  public String getJobId() {
    return jobId;
  }

  public void setJobId(String jobId) {
    this.jobId = jobId;
  }

  public BatchStateEnum getState() {
    return state;
  }

  public void setState(BatchStateEnum state) {
    this.state = state;
  }

  public String getStateMessage() {
    return stateMessage;
  }

  public void setStateMessage(String stateMessage) {
    this.stateMessage = stateMessage;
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

  public int getNumberRecordsProcessed() {
    return numberRecordsProcessed;
  }

  public void setNumberRecordsProcessed(int numberRecordsProcessed) {
    this.numberRecordsProcessed = numberRecordsProcessed;
  }

  public int getNumberRecordsFailed() {
    return numberRecordsFailed;
  }

  public void setNumberRecordsFailed(int numberRecordsFailed) {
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

  /**
   * Like every setter here, stores the value unchanged.
   */
  public void setApexProcessingTime(long apexProcessingTime) {
    this.apexProcessingTime = apexProcessingTime;
  }
}
