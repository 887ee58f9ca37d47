/*
 * Reruns the inherited application deployment tests with every deploy call passing a null id and
 * getDeploymentProperties(). Each override forwards its File or InputStream, and the domain id
 * where one is given, straight to restAgentToolingService. The properties argument is the only
 * difference from the variant that passes an empty map.
 */
package org.mule.tooling.agent.rest.client;

import io.qameta.allure.Feature;
import io.qameta.allure.Story;

import java.io.File;
import java.io.InputStream;

import org.junit.Ignore;

@Feature("Remote Runtime Tooling Service - Application deployment endpoints using deployment properties")
@Story("DeployToolingArtifact")
@Ignore
public class DeployApplicationWithDeploymentPropertiesTestCase extends DeployApplicationTestCase {

  @Override
  protected String doDeployDomain(File location) {
    // No id is supplied, so the base tests work with whatever id this call returns.
    return restAgentToolingService.deployDomain(null, location, getDeploymentProperties());
  }

  @Override
  protected String doDeployDomain(InputStream inputStream) {
    return restAgentToolingService.deployDomain(null, inputStream, getDeploymentProperties());
  }

  @Override
  protected String doDeployApplication(File emailAppLocation) {
    return restAgentToolingService.deployApplication(null, emailAppLocation, getDeploymentProperties());
  }

  /**
   * The domain id comes from the base test and is passed through untouched, together with the same
   * properties.
   */
  @Override
  protected String doDeployApplication(File location, String domainId) {
    return restAgentToolingService.deployApplication(null, location, domainId, getDeploymentProperties());
  }

  @Override
  protected String doDeployApplication(InputStream inputStream) {
    return restAgentToolingService.deployApplication(null, inputStream, getDeploymentProperties());
  }

  @Override
  protected String doDeployApplication(InputStream inputStream, String domainId) {
    return restAgentToolingService.deployApplication(null, inputStream, domainId, getDeploymentProperties());
  }
}
