/*
 * Holds the status details of a query job as a mutable bean: thirteen string attributes, three
 * integer counters and a chunking flag, each read and written through its own getter and setter.
 * Nothing is parsed or validated, so dates, states and modes stay exactly as given. equals and
 * hashCode cover every field.
 */
package org.mule.extension.salesforce.api.bulk;

import java.io.Serializable;
import java.util.Objects;

import org.mule.extension.salesforce.api.utility.ExcludeFromGeneratedCoverage;

public class QueryJobInfo implements Serializable {

  /**
   * Fixed explicitly, so recompiling does not change the value Java serialization checks when
   * reading a stored instance.
   */
  private static final long serialVersionUID = 8523850059778519770L;

  /**
   * No field is final and no constructor is declared, so a new instance holds nulls, zeros and
   * false until the setters run.
   */
  private String id;

  private String operation;

  private String object;

  private String createdById;

  /**
   * Kept as raw text, so two timestamps for the same instant written in different formats compare
   * unequal.
   */
  private String createdDate;

  private String systemModstamp;

  private String state;

  private String concurrencyMode;

  private String contentType;

  private String apiVersion;

  private String jobType;

  private String lineEnding;

  private String columnDelimiter;

  /**
   * The three counters default to 0, so an instance with them unset equals one where they were set
   * to 0.
   */
  private int numberRecordsProcessed;

  private int retries;

  private int totalProcessingTime;

  /**
   * Primitive, so it defaults to false and can never hold null, unlike the boxed Boolean its
   * accessors use.
   */
  private boolean isPkChunkingSupported;

  public String getId() {
    return id;
  }

  public String getOperation() {
    return operation;
  }

  public String getObject() {
    return object;
  }

  public String getCreatedById() {
    return createdById;
  }

  public String getCreatedDate() {
    return createdDate;
  }

  public String getSystemModstamp() {
    return systemModstamp;
  }

  public String getState() {
    return state;
  }

  public String getConcurrencyMode() {
    return concurrencyMode;
  }

  public String getContentType() {
    return contentType;
  }

  public String getApiVersion() {
    return apiVersion;
  }

  public String getJobType() {
    return jobType;
  }

  public String getLineEnding() {
    return lineEnding;
  }

  public String getColumnDelimiter() {
    return columnDelimiter;
  }

  public int getNumberRecordsProcessed() {
    return numberRecordsProcessed;
  }

  public int getRetries() {
    return retries;
  }

  public int getTotalProcessingTime() {
    return totalProcessingTime;
  }

  /**
   * Autoboxes the primitive, so the result is never null.
   */
  public Boolean getPkChunkingSupported() {
    return isPkChunkingSupported;
  }

  @ExcludeFromGeneratedCoverage
  public void setId(String id) {
    this.id = id;
  }

  @ExcludeFromGeneratedCoverage
  public void setOperation(String operation) {
    this.operation = operation;
  }

  @ExcludeFromGeneratedCoverage
  public void setObject(String object) {
    this.object = object;
  }

  @ExcludeFromGeneratedCoverage
  public void setCreatedById(String createdById) {
    this.createdById = createdById;
  }

  @ExcludeFromGeneratedCoverage
  public void setCreatedDate(String createdDate) {
    this.createdDate = createdDate;
  }

  @ExcludeFromGeneratedCoverage
  public void setSystemModstamp(String systemModstamp) {
    this.systemModstamp = systemModstamp;
  }

  @ExcludeFromGeneratedCoverage
  public void setState(String state) {
    this.state = state;
  }

  @ExcludeFromGeneratedCoverage
  public void setConcurrencyMode(String concurrencyMode) {
    this.concurrencyMode = concurrencyMode;
  }

  @ExcludeFromGeneratedCoverage
  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  @ExcludeFromGeneratedCoverage
  public void setApiVersion(String apiVersion) {
    this.apiVersion = apiVersion;
  }

  @ExcludeFromGeneratedCoverage
  public void setJobType(String jobType) {
    this.jobType = jobType;
  }

  @ExcludeFromGeneratedCoverage
  public void setLineEnding(String lineEnding) {
    this.lineEnding = lineEnding;
  }

  @ExcludeFromGeneratedCoverage
  public void setColumnDelimiter(String columnDelimiter) {
    this.columnDelimiter = columnDelimiter;
  }

  @ExcludeFromGeneratedCoverage
  public void setNumberRecordsProcessed(int numberRecordsProcessed) {
    this.numberRecordsProcessed = numberRecordsProcessed;
  }

  @ExcludeFromGeneratedCoverage
  public void setRetries(int retries) {
    this.retries = retries;
  }

  @ExcludeFromGeneratedCoverage
  public void setTotalProcessingTime(int totalProcessingTime) {
    this.totalProcessingTime = totalProcessingTime;
  }

  /**
   * The Boolean argument is unboxed on assignment, so passing null throws NullPointerException;
   * callers must pass true or false.
   */
  @ExcludeFromGeneratedCoverage
  public void setPkChunkingSupported(Boolean pkChunkingSupported) {
    isPkChunkingSupported = pkChunkingSupported;
  }

  /**
   * The getClass comparison means a subclass instance never equals a plain QueryJobInfo, even with
   * identical fields.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    QueryJobInfo that = (QueryJobInfo) o;
    // The primitive comparisons come first, so differing counters end the check before any string
    // is compared.
    return numberRecordsProcessed == that.numberRecordsProcessed && retries == that.retries
        && totalProcessingTime == that.totalProcessingTime && Objects.equals(id, that.id)
        && Objects.equals(operation, that.operation) && Objects.equals(object, that.object)
        && Objects.equals(createdById, that.createdById) && Objects.equals(createdDate, that.createdDate)
        && Objects.equals(systemModstamp, that.systemModstamp) && Objects.equals(state, that.state)
        && Objects.equals(concurrencyMode, that.concurrencyMode) && Objects.equals(contentType, that.contentType)
        && Objects.equals(apiVersion, that.apiVersion) && Objects.equals(jobType, that.jobType)
        && Objects.equals(lineEnding, that.lineEnding) && Objects.equals(columnDelimiter, that.columnDelimiter)
        && Objects.equals(numberRecordsProcessed, that.numberRecordsProcessed) && Objects.equals(retries, that.retries)
        && Objects.equals(totalProcessingTime, that.totalProcessingTime) && Objects.equals(isPkChunkingSupported, that.isPkChunkingSupported);
  }

  @Override
  public int hashCode() {
    // Uses the same seventeen fields as equals, so equal instances always get equal hash codes;
    // the ints and the flag are boxed for Objects.hash.
    return Objects.hash(id, operation, object, createdById, createdDate, systemModstamp, state, concurrencyMode, contentType, apiVersion, jobType, lineEnding, columnDelimiter, numberRecordsProcessed, retries, totalProcessingTime, isPkChunkingSupported);
  }

}
