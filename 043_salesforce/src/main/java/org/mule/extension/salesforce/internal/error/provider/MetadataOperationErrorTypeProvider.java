/*
 * Declares the smallest error set of these providers: only INVALID_INPUT, CONNECTIVITY and
 * MUTUAL_AUTHENTICATION_FAILED, so operations linked to it advertise no timeout, not-found or
 * response errors. The set is rebuilt immutably on each call.
 */
package org.mule.extension.salesforce.internal.error.provider;

import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.CONNECTIVITY;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.INVALID_INPUT;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.MUTUAL_AUTHENTICATION_FAILED;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.mule.runtime.extension.api.annotation.error.ErrorTypeProvider;
import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

public class MetadataOperationErrorTypeProvider implements ErrorTypeProvider {

  @Override
  public Set<ErrorTypeDefinition> getErrorTypes() {
    return ImmutableSet.<ErrorTypeDefinition>builder()
        .add(INVALID_INPUT)
        .add(CONNECTIVITY)
        .add(MUTUAL_AUTHENTICATION_FAILED)
        .build();
  }

}
