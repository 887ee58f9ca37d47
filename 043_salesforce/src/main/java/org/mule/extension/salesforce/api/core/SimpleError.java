/*
 * Mutable bean for an error inside a duplicate match. It holds the same status code, message and
 * fields as Error, but without Error's duplicate result.
 */
package org.mule.extension.salesforce.api.core;

import java.io.Serializable;
import java.util.List;

/**
 * Error of a duplicate match result: status code, message and fields.
 */
public class SimpleError implements Serializable {

  private static final long serialVersionUID = 1L;

  private String statusCode;
  private String message;
  /**
   * Null until set, and kept by reference rather than copied.
   */
  private List<String> fields;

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
}
