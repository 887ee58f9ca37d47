/*
 * Reruns the inherited application deployment tests with the caller choosing each id. Every
 * override wraps its deploy call in doDeployment, which supplies a fresh random UUID and asserts
 * that the service returns that same id. The service's Mule version is set to null, and every call
 * passes an empty properties map.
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
import java.util.function.Function;

import org.junit.Ignore;

@Feature("Remote Runtime Tooling Service - Applications without deployment properties")
@Story("DeployToolingArtifact")
@Ignore
public class DeployApplicationWithUniqueIDTestCase extends DeployApplicationTestCase {

  /**
   * Hook that receives the service under test; here it leaves the service with a null Mule version
   * for all tests in this class.
   */
  @Override
  protected void setMuleVersion(RestAgentToolingService restAgentToolingService) {
    restAgentToolingService.setMuleVersion(null);
  }

  @Override
  protected String doDeployDomain(File location) {
    return doDeployment(uniqueId -> restAgentToolingService.deployDomain(uniqueId, location, emptyMap()));
  }

  @Override
  protected String doDeployDomain(InputStream inputStream) {
    return doDeployment(uniqueId -> restAgentToolingService.deployDomain(uniqueId, inputStream, emptyMap()));
  }

  @Override
  protected String doDeployApplication(File emailAppLocation) {
    return doDeployment(uniqueId -> restAgentToolingService.deployApplication(uniqueId, emailAppLocation, emptyMap()));
  }

  @Override
  protected String doDeployApplication(File location, String domainId) {
    return doDeployment(uniqueId -> restAgentToolingService.deployApplication(uniqueId, location, domainId, emptyMap()));
  }

  @Override
  protected String doDeployApplication(InputStream inputStream) {
    return doDeployment(uniqueId -> restAgentToolingService.deployApplication(uniqueId, inputStream, emptyMap()));
  }

  @Override
  protected String doDeployApplication(InputStream inputStream, String domainId) {
    return doDeployment(uniqueId -> restAgentToolingService.deployApplication(uniqueId, inputStream, domainId, emptyMap()));
  }

  /**
   * Generates a new UUID for every deployment, so two deployments in one test never share an id.
   * The lambda deploys under that id, and a returned id that differs fails the test immediately
   * instead of in a later step.
   */
  private String doDeployment(Function<String, String> function) {
    String uniqueId = UUID.randomUUID().toString();
    final String returnedId = function.apply(uniqueId);
    assertThat(returnedId, equalTo(uniqueId));
    return returnedId;
  }
}
