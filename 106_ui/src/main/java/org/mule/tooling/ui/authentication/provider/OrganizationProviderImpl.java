/*
 * Asks the platform for a user's organizations through a PlatformAuthenticator built on the given
 * connection manager. create takes that manager from the studio's Eclipse context.
 */
package org.mule.tooling.ui.authentication.provider;

import java.util.List;

import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.auth.Organization;
import org.mule.tooling.core.auth.PlatformAuthenticator;
import org.mule.tooling.core.net.ConnectionManager;
import org.mule.tooling.core.utils.EclipseContextHelper;

/**
 * Asks the platform for the user's organizations through the studio's connection manager (proxy settings included).
 */
public class OrganizationProviderImpl implements OrganizationProvider {

  private final ConnectionManager connectionManager;

  public OrganizationProviderImpl(ConnectionManager connectionManager) {
    this.connectionManager = connectionManager;
  }

  public static OrganizationProviderImpl create() {
    return new OrganizationProviderImpl(EclipseContextHelper.createFromStudioContext(ConnectionManager.class));
  }

  @Override
  public List<Organization> getOrganizations(AuthUser user) {
    // A new authenticator is built on each call. The provider holds only the connection manager,
    // so one instance can serve repeated fetches.
    return new PlatformAuthenticator(connectionManager).getOrganizations(user);
  }
}
