// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common;

/** Why a call to a connector failed. */
public enum FailureType {
  INVALID_CREDENTIALS, INVALID_CONFIGURATION, UNKNOWN_HOST, CONNECTION_FAILURE, RESOURCE_UNAVAILABLE, UNSPECIFIED
}
