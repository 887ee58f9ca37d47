/*
 * Gets an organization's group ID on behalf of an authenticated user.
 */
package org.mule.tooling.maven.ui.service;

import org.mule.tooling.core.auth.AuthUser;

public interface ExchangeClientService {

  public String getGroupID(AuthUser user, String organizationId);
}
