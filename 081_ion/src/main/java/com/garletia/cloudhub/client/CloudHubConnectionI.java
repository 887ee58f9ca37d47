package com.garletia.cloudhub.client;

import com.garletia.ch.rest.model.Account;
import com.garletia.ch.rest.model.Application;

import java.util.Collection;
import java.util.List;

/**
 * A signed-in connection to CloudHub: the account's applications and environments, and the Mule versions it runs.
 */
public interface CloudHubConnectionI {

  /** True when no application holds this domain yet. */
  boolean isDomainAvailable(String domain);

  Application createApplication(Application application);

  Collection<Application> retrieveApplications();

  Account retrieveAccount();

  List<String> getSupportedMuleVersions();

  /** A connection to the account's application of that domain; throws when the account holds none. */
  CloudHubDomainConnectionI connectWithDomain(String domain);
}
