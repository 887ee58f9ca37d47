/*
 * Maps each query operation constant to its operation string, QUERY to query and QUERY_ALL to
 * queryAll, which differs from name().
 */
package org.mule.extension.salesforce.api.bulk;

import org.mule.extension.salesforce.api.utility.ExcludeFromGeneratedCoverage;

public enum QueryJobOperationEnum {
  QUERY("query"),

  QUERY_ALL("queryAll");

  private String operation;

  QueryJobOperationEnum(String op) {
    operation = op;
  }

  QueryJobOperationEnum() {}

  public String getOperation() {
    return this.operation;
  }

  @ExcludeFromGeneratedCoverage
  public void setOperation(String operation) {
    this.operation = operation;
  }
}
