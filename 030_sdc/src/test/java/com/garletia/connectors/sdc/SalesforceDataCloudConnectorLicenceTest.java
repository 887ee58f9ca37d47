/*
 * Builds a minimal application directory whose descriptor names the connector's extension class as
 * a java-loaded extension, deploys it into a runtime rooted in a temporary directory and expects
 * refusal. A listener records each failure cause by artifact name. After deploy the application
 * must be absent and its cause must carry the exact no-licence message.
 */
package com.garletia.connectors.sdc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garletia.connectors.sdc.internal.extension.SalesforceDataCloudConnector;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.module.deployment.api.DeploymentListener;
import org.mule.runtime.module.deployment.api.DeploymentService;
import org.mule.runtime.standin.MuleContainer;

class SalesforceDataCloudConnectorLicenceTest {

  @Test
  void theRuntimeRefusesTheConnectorForLackOfALicence(@TempDir Path home) throws Exception {
    Path app = home.resolve("data-cloud-app");
    Files.createDirectories(app.resolve("META-INF/mule-artifact"));
    // The descriptor holds only the extension model loader block, with the connector class name as
    // its type attribute.
    Files.writeString(app.resolve("META-INF/mule-artifact/mule-artifact.json"),
                      "{\"extensionModelLoaderDescriptor\": {\"id\": \"java\", \"attributes\": {\"type\": \""
                          + SalesforceDataCloudConnector.class.getName() + "\"}}}");
    // The runtime home is a new directory inside the temporary one.
    DeploymentService deployment = new MuleContainer(new File(home.toFile(), "mule")).getDeploymentService();
    Map<String, Throwable> failures = new HashMap<>();
    // Only failures are recorded; a successful deployment leaves the map empty.
    deployment.addDeploymentListener(new DeploymentListener() {

      @Override
      public void onDeploymentFailure(String artifactName, Throwable cause) {
        failures.put(artifactName, cause);
      }
    });

    // The directory name data-cloud-app becomes the artifact name used by both lookups below.
    deployment.deploy(app.toUri());

    assertNull(deployment.findApplication("data-cloud-app"));
    // If no failure was recorded, get returns null and getMessage throws a NullPointerException
    // instead of an assertion failure.
    assertEquals("Extension 'Salesforce Data Cloud' requires an enterprise licence (or an evaluation licence) and this runtime holds none: "
        + "it is not loaded", failures.get("data-cloud-app").getMessage());
  }
}
