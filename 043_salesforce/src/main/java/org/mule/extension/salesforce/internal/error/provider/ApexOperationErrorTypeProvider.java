/*
 * Declares the six Salesforce error types that Mule operations linked to this provider may raise,
 * so the runtime can offer them to flow error handlers. The list is fixed in code and rebuilt as
 * an immutable Guava set on each call.
 */
package org.mule.extension.salesforce.internal.error.provider;

import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.CONNECTIVITY;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.INVALID_INPUT;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.INVALID_RESPONSE;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.MUTUAL_AUTHENTICATION_FAILED;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.NOT_FOUND;
import static org.mule.extension.salesforce.internal.error.SalesforceErrorType.TIMEOUT;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.mule.runtime.extension.api.annotation.error.ErrorTypeProvider;
import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

public class ApexOperationErrorTypeProvider implements ErrorTypeProvider {

  @Override
  public Set<ErrorTypeDefinition> getErrorTypes() {
    // Adding a type here only advertises it; the operations must still throw it for it to occur.
    return ImmutableSet.<ErrorTypeDefinition>builder()
        .add(INVALID_INPUT)
        .add(CONNECTIVITY)
        .add(NOT_FOUND)
        .add(TIMEOUT)
        .add(INVALID_RESPONSE)
        .add(MUTUAL_AUTHENTICATION_FAILED)
        .build();
  }

}
