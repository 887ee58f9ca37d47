/*
 * Declares the seven Salesforce error types that operations linked to this provider may raise,
 * which are the Apex provider's set plus LIMIT_EXCEEDED. The set is rebuilt as an immutable Guava
 * set on each call and cannot be changed by callers.
 */
package org.mule.extension.salesforce.internal.error.provider;

import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.CONNECTIVITY;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.INVALID_INPUT;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.INVALID_RESPONSE;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.LIMIT_EXCEEDED;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.MUTUAL_AUTHENTICATION_FAILED;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.NOT_FOUND;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.TIMEOUT;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.mule.runtime.extension.api.annotation.error.ErrorTypeProvider;
import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

public class BulkOperationErrorTypeProvider implements ErrorTypeProvider {

  @Override
  public Set<ErrorTypeDefinition> getErrorTypes() {
    // ImmutableSet keeps the order of add calls and ignores duplicates, so reordering these lines
    // changes only iteration order, not membership.
    return ImmutableSet.<ErrorTypeDefinition>builder()
        .add(INVALID_INPUT)
        .add(CONNECTIVITY)
        .add(TIMEOUT)
        .add(LIMIT_EXCEEDED)
        .add(NOT_FOUND)
        .add(INVALID_RESPONSE)
        .add(MUTUAL_AUTHENTICATION_FAILED)
        .build();
  }
}
