/*
 * Reruns the inherited domain deployment tests with a null id and getDeploymentProperties() on
 * every deployDomain call, for both directory and stream inputs.
 */
package org.mule.tooling.agent.rest.client;

import io.qameta.allure.Feature;
import io.qameta.allure.Story;

import java.io.File;
import java.io.InputStream;
import java.util.UUID;

import org.junit.Ignore;

@Feature("Remote Runtime Tooling Service - Domain deployment endpoints using deployment properties")
@Story("DeployToolingArtifact")
@Ignore
public class DeployDomainWithDeploymentPropertiesTestCase extends DeployDomainTestCase{

  @Override
  protected String doDeployDomain(File domainLocation) {
    // The id passed is null, so the base tests work with the id this call returns.
    final String uuid = UUID.randomUUID().toString();
    return restAgentToolingService.deployDomain(null, domainLocation, getDeploymentProperties());
  }

  @Override
  protected String doDeployDomain(InputStream inputStream) {
    final String uuid = UUID.randomUUID().toString();
    return restAgentToolingService.deployDomain(null, inputStream, getDeploymentProperties());
  }
}
