/*
 * Reruns the inherited domain deployment tests with the caller choosing each id. Every override
 * generates a random UUID, deploys the directory or stream under it with an empty properties map,
 * and asserts the service returns that same id. The service's Mule version is set to null first.
 */
package org.mule.tooling.agent.rest.client;

import static java.util.Collections.emptyMap;
import static org.hamcrest.core.IsEqual.equalTo;
import static org.junit.Assert.assertThat;

import io.qameta.allure.Feature;
import io.qameta.allure.Story;

import java.io.File;
import java.io.InputStream;
import java.util.UUID;

import org.junit.Ignore;

@Feature("Remote Runtime Tooling Service - Domain deployment endpoints without deployment properties")
@Story("DeployToolingArtifact")
@Ignore
public class DeployDomainWithUniqueIDTestCase extends DeployDomainTestCase {

  @Override
  protected void setMuleVersion(RestAgentToolingService restAgentToolingService) {
    restAgentToolingService.setMuleVersion(null);
  }

  @Override
  protected String doDeployDomain(File domainLocation) {
    // A fresh UUID per call keeps ids distinct even when one test deploys several domains.
    final String uuid = UUID.randomUUID().toString();
    final String returnedId = restAgentToolingService.deployDomain(uuid, domainLocation, emptyMap());
    assertThat(returnedId, equalTo(uuid));
    return returnedId;
  }

  @Override
  protected String doDeployDomain(InputStream inputStream) {
    final String uuid = UUID.randomUUID().toString();
    final String returnedId = restAgentToolingService.deployDomain(uuid, inputStream, emptyMap());
    assertThat(returnedId, equalTo(uuid));
    return returnedId;
  }
}
