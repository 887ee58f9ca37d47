// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.module.deployment.api;

import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.deployment.model.api.domain.Domain;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

public interface DeploymentService {

  Application findApplication(String appName);

  List<Application> getApplications();

  Domain findDomain(String domainName);

  Collection<Application> findDomainApplications(String domain);

  List<Domain> getDomains();

  ReentrantLock getLock();

  void deploy(URI appArchiveUri);

  void deploy(URI appArchiveUri, Properties appProperties);

  void undeploy(String appName);

  void redeploy(String artifactName);

  void deployDomain(URI domainArchiveUri) throws java.io.IOException;

  void undeployDomain(String domainName);

  void redeployDomain(String domainName);

  void addDeploymentListener(DeploymentListener listener);

  void removeDeploymentListener(DeploymentListener listener);

  void addDomainDeploymentListener(DeploymentListener listener);

  void removeDomainDeploymentListener(DeploymentListener listener);
}
