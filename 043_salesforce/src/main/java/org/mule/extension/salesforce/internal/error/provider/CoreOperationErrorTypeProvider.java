/*
 * Declares the eleven Salesforce error types that operations linked to this provider may raise.
 * The members match UtilityOperationErrorTypeProvider exactly, differing only in the order of the
 * add calls, and equal CitizenOperationErrorTypeProvider's set without FAULTY_RESPONSE. A new
 * immutable Guava set is built on each call.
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

public class CoreOperationErrorTypeProvider implements ErrorTypeProvider {

  @Override
  public Set<ErrorTypeDefinition> getErrorTypes() {
    // Because set equality ignores order, two providers with the same types added in a different
    // order yield equal sets; only iteration order differs.
    return ImmutableSet.<ErrorTypeDefinition>builder()
        .add(INVALID_INPUT)
        .add(NOT_FOUND)
        .add(CONNECTIVITY)
        .add(LIMIT_EXCEEDED)
        .add(INVALID_RESPONSE)
        .add(MUTUAL_AUTHENTICATION_FAILED)
        .add(TIMEOUT)
        .add(UNAVAILABLE)
        .add(INSUFFICIENT_PERMISSIONS)
        .add(OPERATION_NOT_SUPPORTED)
        .add(COMMUNICATION)
        .build();
  }
}
