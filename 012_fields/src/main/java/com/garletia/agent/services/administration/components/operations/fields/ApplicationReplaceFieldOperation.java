/*
 * Supplies the request's array as the new field value and has nothing to prepare beforehand.
 */
package com.garletia.agent.services.administration.components.operations.fields;

import com.garletia.agent.configuration.ApplicationConfiguration;

/**
 * Replaces every application's configuration with those of the request.
 */
public class ApplicationReplaceFieldOperation extends ApplicationFieldOperation {

  public ApplicationReplaceFieldOperation(ComponentFieldOperationRequest request) {
    super(request);
  }

  @Override
  public void beforeReplace() {}

  @Override
  public ApplicationConfiguration[] buildFieldValue() {
    ApplicationConfiguration[] requested = getRequestFieldValue();
    // A null request value clears the field to an empty array rather than to null, so later reads
    // of the field never see null.
    return requested == null ? new ApplicationConfiguration[0] : requested;
  }
}
