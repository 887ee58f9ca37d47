/*
 * A serializable, field-by-field mirror of one job in a Bulk API v2 job list, with plain getters
 * and setters and no checks. It carries the same fourteen fields, with the same names and types,
 * that open BulkJobState. The per-job counts, times and error details are left out.
 */
package org.mule.extension.salesforce.api.bulk;

import java.io.Serializable;

/**
 * One Bulk API v2 ingest job of a job list, as the service returns it in JSON.
 */
public class BulkJobV2Result implements Serializable {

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
   * Both timestamps are kept as unparsed strings, so ordering jobs by them compares text, not
   * time.
   */
  private String createdDate;
  private String systemModstamp;
  /**
   * Free text, not an enum, so whatever string is set is kept as is.
   */
  private String state;
  private String externalIdFieldName;
  private String concurrencyMode;
  private String contentType;
  private String apiVersion;
  private String jobType;
  private String lineEnding;
  private String columnDelimiter;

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
    // Like every setter here, stores the value unchanged, null included.
    this.columnDelimiter = columnDelimiter;
  }
}
