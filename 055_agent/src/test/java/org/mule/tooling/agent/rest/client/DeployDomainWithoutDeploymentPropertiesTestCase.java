/*
 * Reruns the inherited domain deployment tests with a null id and an empty properties map on each
 * deployDomain call, for directory and stream inputs, after setting the Mule version to null.
 */
package org.mule.tooling.agent.rest.client;

import static java.util.Collections.emptyMap;

import io.qameta.allure.Feature;
import io.qameta.allure.Story;

import java.io.File;
import java.io.InputStream;

import org.junit.Ignore;

@Feature("Remote Runtime Tooling Service - Domain deployment endpoints without deployment properties")
@Story("DeployToolingArtifact")
@Ignore
public class DeployDomainWithoutDeploymentPropertiesTestCase extends DeployDomainTestCase {

  @Override
  protected void setMuleVersion(RestAgentToolingService restAgentToolingService) {
    restAgentToolingService.setMuleVersion(null);
  }

  @Override
  protected String doDeployDomain(File domainLocation) {
    // The id this call reports is returned unchanged for the base test to use.
    return restAgentToolingService.deployDomain(null, domainLocation, emptyMap());
  }

  @Override
  protected String doDeployDomain(InputStream inputStream) {
    return restAgentToolingService.deployDomain(null, inputStream, emptyMap());
  }


}
