/*
 * Records, for one metadata component, its full name, whether the call succeeded and the errors
 * reported, as a mutable serializable bean.
 */
package org.mule.extension.salesforce.api.metadata;

import java.io.Serializable;
import java.util.List;

/**
 * Outcome of a metadata call on one component.
 */
public class MetadataResult implements Serializable {

  private static final long serialVersionUID = 1L;

  private String fullName;
  private boolean success;
  /**
   * Written fully qualified because the simple name Error would otherwise resolve to
   * java.lang.Error. It is null until set, and nothing here ties it to the success flag.
   */
  private List<org.mule.extension.salesforce.api.core.Error> errors;

  public String getFullName() {
    return fullName;
  }

  public void setFullName(String fullName) {
    this.fullName = fullName;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public List<org.mule.extension.salesforce.api.core.Error> getErrors() {
    return errors;
  }

  public void setErrors(List<org.mule.extension.salesforce.api.core.Error> errors) {
    this.errors = errors;
  }
}
