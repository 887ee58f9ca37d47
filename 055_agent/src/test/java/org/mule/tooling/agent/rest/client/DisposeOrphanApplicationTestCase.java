/*
 * Supplies the application case to the inherited orphan-disposal tests: the relative path
 * applications/email, and a deployApplication call with a null id and emailServerPort set to 123.
 */
package org.mule.tooling.agent.rest.client;

import com.google.common.collect.ImmutableMap;

import java.io.File;

import org.junit.Ignore;

@Ignore
public class DisposeOrphanApplicationTestCase extends DisposeOrphanDeployableTestCase {

  @Override
  protected String getRelativeDeployablePath() {
    return "applications/email";
  }

  @Override
  protected String doDeploy(File artifactLocation) {
    return restAgentToolingService.deployApplication(null, artifactLocation, ImmutableMap.of("emailServerPort", "123"));
  }
}
