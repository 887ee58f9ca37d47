/*
 * Holds Bulk API 2.0 job settings: the operation, line ending, column delimiter and assignment
 * rule id. All four are set once in the constructor and, with no setters, cannot change
 * afterwards. None of the values is checked, so any of them may be null.
 */
package org.mule.extension.salesforce.internal.model.service.bulk;

import org.mule.extension.salesforce.api.bulk.BulkV2OperationEnum;

public class BulkV2Details {

  private BulkV2OperationEnum operation;
  private String lineEnding;
  private String columnDelimiter;
  private String assignmentRuleId;

  public BulkV2Details(BulkV2OperationEnum operation,
                       String lineEnding,
                       String columnDelimiter,
                       String assignmentRuleId) {
    this.operation = operation;
    this.lineEnding = lineEnding;
    this.columnDelimiter = columnDelimiter;
    this.assignmentRuleId = assignmentRuleId;
  }

  public BulkV2OperationEnum getOperation() {
    return operation;
  }

  public String getLineEnding() {
    return lineEnding;
  }

  public String getColumnDelimiter() {
    return columnDelimiter;
  }

  public String getAssignmentRuleId() {
    return assignmentRuleId;
  }
}
