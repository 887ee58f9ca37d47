// Stand-in for outside code: org.mule.runtime.api.metadata.resolving.FailureCode, with the members its callers use.
package org.mule.runtime.api.metadata.resolving;

public enum FailureCode {
  INVALID_METADATA_KEY, RESOURCE_UNAVAILABLE, CONNECTION_FAILURE, INVALID_CONFIGURATION, UNKNOWN, COMPONENT_NOT_FOUND, MISSING_REQUIRED_PARAMETERS, NOT_AUTHORIZED;

  public String getName() {
    return name();
  }
}
