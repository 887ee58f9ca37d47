/*
 * Deploys a minimal exploded application into a container rooted in a temporary folder that holds
 * no licence, and checks that the deployment is refused. The application's artifact descriptor
 * names the Salesforce connector class as a Java extension. A deployment listener records each
 * failure cause by artifact name, so the test can read the refusal message after deploy returns.
 */
package org.mule.extension.salesforce.internal.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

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

class SalesforceConnectorLicenceTest {

  @Test
  void theRuntimeRefusesTheConnectorForLackOfALicence(@TempDir Path home) throws Exception {
    Path app = home.resolve("salesforce-app");
    Files.createDirectories(app.resolve("META-INF/mule-artifact"));
    // Loader id "java" with a type attribute has the runtime build the extension model from the
    // connector class itself. The JSON is built by concatenation, so the class name must hold no
    // quote.
    Files.writeString(app.resolve("META-INF/mule-artifact/mule-artifact.json"),
                      "{\"extensionModelLoaderDescriptor\": {\"id\": \"java\", \"attributes\": {\"type\": \""
                          + SalesforceConnector.class.getName() + "\"}}}");
    DeploymentService deployment = new MuleContainer(new File(home.toFile(), "mule")).getDeploymentService();
    Map<String, Throwable> failures = new HashMap<>();
    // The listener must be registered before deploy. Otherwise the failure is not recorded,
    // failures.get returns null, and the message assertion throws NullPointerException instead of
    // failing on the text.
    deployment.addDeploymentListener(new DeploymentListener() {

      @Override
      public void onDeploymentFailure(String artifactName, Throwable cause) {
        failures.put(artifactName, cause);
      }
    });

    deployment.deploy(app.toUri());

    // The application is looked up by its folder name; a refused application yields null.
    assertNull(deployment.findApplication("salesforce-app"));
    assertEquals("Extension 'Salesforce' requires an enterprise licence (or an evaluation licence) and this runtime holds none: "
        + "it is not loaded", failures.get("salesforce-app").getMessage());
  }
}
