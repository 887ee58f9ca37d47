/*
 * Mutable record of one timing criterion: limits and count copied from a TimingTest, plus the
 * measured maximum and average results they are compared against.
 */
package org.mule.alsp.testapi.performance.report;

import org.mule.alsp.telemetry.TelemetryType;

public class PerformanceCriteriaResult {

  private long limit;
  private double result;
  private double avgLimit;
  private double avgResult;
  /**
   * These defaults make a fresh instance a single-call METHOD_CALL entry with empty names.
   */
  private long count = 1;
  private String paramName = "";
  private String method = "";

  private TelemetryType type = TelemetryType.METHOD_CALL;

  public long getLimit() {
    return limit;
  }

  public void setLimit(long limit) {
    this.limit = limit;
  }

  public double getResult() {
    return result;
  }

  public void setResult(double result) {
    this.result = result;
  }

  public long getCount() {
    return count;
  }

  public void setCount(long count) {
    this.count = count;
  }

  public String getParamName() {
    return paramName;
  }

  public void setParamName(String paramName) {
    this.paramName = paramName;
  }

  public TelemetryType getType() {
    return type;
  }

  public void setType(TelemetryType type) {
    this.type = type;
  }

  public double getAvgLimit() {
    return avgLimit;
  }

  public void setAvgLimit(double avgLimit) {
    this.avgLimit = avgLimit;
  }

  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public boolean isPassed(){
    // true if both limits are ok
    return !(getLimit() != 0 && !(getResult() < getLimit())) && !(getAvgLimit() != 0 && !(getAvgLimit() >= getAvgResult()));
  }

  public double getAvgResult() {
    return avgResult;
  }

  public void setAvgResult(double avgResult) {
    this.avgResult = avgResult;
  }

}
