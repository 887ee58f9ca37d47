package org.mule.extension.salesforce.api.core;

import java.io.Serializable;
import java.util.List;

/**
 * Outcome of a Salesforce call on one record: the record id, whether it succeeded and its errors.
 */
public class Result implements Serializable {

  private static final long serialVersionUID = 1L;

  private String id;
  private boolean success;
  private List<Error> errors;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public List<Error> getErrors() {
    return errors;
  }

  public void setErrors(List<Error> errors) {
    this.errors = errors;
  }
}
