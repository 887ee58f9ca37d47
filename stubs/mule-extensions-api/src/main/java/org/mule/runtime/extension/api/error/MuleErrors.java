// Stand-in for outside code: org.mule.runtime.extension.api.error.MuleErrors, with the members its callers use.
package org.mule.runtime.extension.api.error;

import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

public enum MuleErrors implements ErrorTypeDefinition<MuleErrors> {
  ANY, CONNECTIVITY, RETRY_EXHAUSTED, TRANSFORMATION, EXPRESSION, VALIDATION, SECURITY, CLIENT_SECURITY, SERVER_SECURITY,
  ROUTING, TIMEOUT, SOURCE, CRITICAL
}
