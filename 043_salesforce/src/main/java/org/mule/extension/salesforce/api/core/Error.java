/*
 * Mutable bean for one error returned by a Salesforce call, with plain getters and setters and no
 * checks.
 */
package org.mule.extension.salesforce.api.core;

import java.io.Serializable;
import java.util.List;

/**
 * One error of a Salesforce call: status code, message and the fields it concerns.
 */
public class Error implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Inside this package the simple name Error refers to this class, not java.lang.Error. That is
   * how List<Error> in LeadConvertResult resolves.
   */
  private String statusCode;
  private String message;
  /**
   * Null until set, and kept by reference rather than copied.
   */
  private List<String> fields;
  private DuplicateResult duplicateResult;

  public String getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(String statusCode) {
    this.statusCode = statusCode;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public List<String> getFields() {
    return fields;
  }

  public void setFields(List<String> fields) {
    this.fields = fields;
  }

  public DuplicateResult getDuplicateResult() {
    return duplicateResult;
  }

  public void setDuplicateResult(DuplicateResult duplicateResult) {
    this.duplicateResult = duplicateResult;
  }
}
