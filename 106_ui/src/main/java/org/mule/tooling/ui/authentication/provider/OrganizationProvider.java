package org.mule.tooling.ui.authentication.provider;

import java.util.List;

import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.auth.Organization;

/**
 * Gives the organizations a signed-in user belongs to.
 */
public interface OrganizationProvider {

  List<Organization> getOrganizations(AuthUser user);
}
