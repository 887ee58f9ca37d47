// Stand-in for outside code: org.mule.runtime.api.exception.ErrorTypeRepository, with the members its callers use.
package org.mule.runtime.api.exception;

import java.util.Set;

import org.mule.runtime.api.message.ErrorType;

/** The error types an artifact knows: those a configuration may name, the runtime's internal ones, and their namespaces. */
public interface ErrorTypeRepository {

  Set<ErrorType> getErrorTypes();

  Set<ErrorType> getInternalErrorTypes();

  Set<String> getErrorNamespaces();
}
