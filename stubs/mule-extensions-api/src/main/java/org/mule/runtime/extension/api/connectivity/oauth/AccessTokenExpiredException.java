// Stand-in for outside code: org.mule.runtime.extension.api.connectivity.oauth.AccessTokenExpiredException.
package org.mule.runtime.extension.api.connectivity.oauth;

import org.mule.runtime.api.exception.MuleRuntimeException;

/** Raised when the access token of an OAuth resource owner has expired, so that the runtime refreshes it. */
public class AccessTokenExpiredException extends MuleRuntimeException {

  private final String resourceOwnerId;

  public AccessTokenExpiredException(String resourceOwnerId) {
    super("The access token of resource owner '" + resourceOwnerId + "' has expired");
    this.resourceOwnerId = resourceOwnerId;
  }

  public String getResourceOwnerId() {
    return resourceOwnerId;
  }
}
