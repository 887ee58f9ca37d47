/*
 * Supplies the domain case to the inherited orphan-disposal tests: the relative path
 * domains/email-domain-exploded, and a deployDomain call with a null id and emailServerPort set to
 * 123.
 */
package org.mule.tooling.agent.rest.client;

import com.google.common.collect.ImmutableMap;

import java.io.File;

import org.junit.Ignore;

@Ignore
public class DisposeOrphanDomainTestCase extends DisposeOrphanDeployableTestCase {

  @Override
  protected String getRelativeDeployablePath() {
    return "domains/email-domain-exploded";
  }

  @Override
  protected String doDeploy(File artifactLocation) {
    return restAgentToolingService.deployDomain(null, artifactLocation, ImmutableMap.of("emailServerPort", "123"));
  }
}
