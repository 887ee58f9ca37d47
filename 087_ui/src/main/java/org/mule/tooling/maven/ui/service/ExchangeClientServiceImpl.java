/*
 * Passes each lookup to one ExchangeClient that this instance owns, swapping the arguments so the
 * organization comes first.
 */
package org.mule.tooling.maven.ui.service;

import org.mule.tooling.core.auth.AuthUser;

public class ExchangeClientServiceImpl implements ExchangeClientService {

  ExchangeClient client = new ExchangeClient();

  @Override
  public String getGroupID(AuthUser user, String organizationId) {
    return client.getGroupId(organizationId, user);
  }

}
