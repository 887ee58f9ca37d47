/*
 * Declares the eleven Salesforce error types that operations linked to this provider may raise;
 * these are the same members as CoreOperationErrorTypeProvider, added in a different order. Each
 * call builds a new immutable Guava set, so no state is shared between calls or callers.
 */
package org.mule.extension.salesforce.internal.error.provider;

import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.COMMUNICATION;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.CONNECTIVITY;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.INSUFFICIENT_PERMISSIONS;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.INVALID_INPUT;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.INVALID_RESPONSE;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.LIMIT_EXCEEDED;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.MUTUAL_AUTHENTICATION_FAILED;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.NOT_FOUND;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.OPERATION_NOT_SUPPORTED;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.TIMEOUT;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.UNAVAILABLE;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.mule.runtime.extension.api.annotation.error.ErrorTypeProvider;
import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

public class UtilityOperationErrorTypeProvider implements ErrorTypeProvider {

  @Override
  public Set<ErrorTypeDefinition> getErrorTypes() {
    // The two lists are independent: a type added to the core provider is not picked up here, so
    // operations linked to this one would not advertise it unless it is added here too. The
    // resulting set compares equal to the core provider's.
    return ImmutableSet.<ErrorTypeDefinition>builder()
        .add(INVALID_INPUT)
        .add(INVALID_RESPONSE)
        .add(CONNECTIVITY)
        .add(MUTUAL_AUTHENTICATION_FAILED)
        .add(NOT_FOUND)
        .add(TIMEOUT)
        .add(LIMIT_EXCEEDED)
        .add(UNAVAILABLE)
        .add(INSUFFICIENT_PERMISSIONS)
        .add(OPERATION_NOT_SUPPORTED)
        .add(COMMUNICATION)
        .build();
  }
}
