/*
 * Reruns the inherited application deployment tests with a null id and an empty properties map on
 * every deploy call, after setting the service's Mule version to null. Each override forwards its
 * File or InputStream, plus the domain id where given, directly to restAgentToolingService and
 * returns the id it reports.
 */
package org.mule.tooling.agent.rest.client;

import static java.util.Collections.emptyMap;

import io.qameta.allure.Feature;
import io.qameta.allure.Story;

import java.io.File;
import java.io.InputStream;

import org.junit.Ignore;

@Feature("Remote Runtime Tooling Service - Applications without deployment properties")
@Story("DeployToolingArtifact")
@Ignore
public class DeployApplicationWithoutDeploymentPropertiesTestCase extends DeployApplicationTestCase {

  @Override
  protected void setMuleVersion(RestAgentToolingService restAgentToolingService) {
    restAgentToolingService.setMuleVersion(null);
  }

  /**
   * With no id supplied, the base tests rely on the id this call returns.
   */
  @Override
  protected String doDeployDomain(File location) {
    return restAgentToolingService.deployDomain(null, location, emptyMap());
  }

  @Override
  protected String doDeployDomain(InputStream inputStream) {
    return restAgentToolingService.deployDomain(null, inputStream, emptyMap());
  }

  @Override
  protected String doDeployApplication(File emailAppLocation) {
    return restAgentToolingService.deployApplication(null, emailAppLocation, emptyMap());
  }

  /**
   * Same call with the base test's domain id added; the properties map stays empty.
   */
  @Override
  protected String doDeployApplication(File location, String domainId) {
    return restAgentToolingService.deployApplication(null, location, domainId, emptyMap());
  }

  @Override
  protected String doDeployApplication(InputStream inputStream) {
    return restAgentToolingService.deployApplication(null, inputStream, emptyMap());
  }

  @Override
  protected String doDeployApplication(InputStream inputStream, String domainId) {
    return restAgentToolingService.deployApplication(null, inputStream, domainId, emptyMap());
  }
}
