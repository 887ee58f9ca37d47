/*
 * Checks the agent's domain service against a MuleContainer started in a temporary home. A file
 * given by URL ends up as domains/shared.jar and is listed and found by name until it is
 * undeployed. A name holding "../" leaves no domain and no file behind.
 */
package com.garletia.agent.services.deployment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.agent.MuleAgent;
import com.garletia.agent.services.DomainService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.standin.MuleContainer;

/**
 * A domain given as a file is deployed into the runtime through the agent's domain service, listed,
 * and undeployed; a name that leaves the domains folder is refused.
 */
class AgentDomainServiceTest {

  @TempDir
  Path muleHome;

  private MuleContainer container;
  private DomainService domains;

  @BeforeEach
  void start() throws Exception {
    System.setProperty("mule.agent.configuration.folder", muleHome.resolve("conf").toString());
    container = new MuleContainer(muleHome.toFile());
    container.start();
    MuleAgent agent = (MuleAgent) container.getPlugins().get(0);
    domains = agent.getInjector().getInstance(DomainService.class);
  }

  @AfterEach
  void stop() {
    container.stop();
  }

  @Test
  void deploysListsAndUndeploysADomainFromAFile() throws Exception {
    Path domainJar = Files.write(muleHome.resolve("given.jar"), new byte[] {'P', 'K', 5, 6});

    // The URL goes in as a string, the form that deploy(String, String) takes.
    domains.deploy("shared", domainJar.toUri().toURL().toString());

    // The artifact is stored in the home's domains folder under the domain's name plus ".jar".
    assertTrue(Files.isRegularFile(muleHome.resolve("domains/shared.jar")));
    assertEquals("shared", domains.getDomain("shared").getName());
    assertEquals("[shared]", domains.listDomains().stream().map(d -> d.getName()).collect(Collectors.toList()).toString());

    domains.undeploy("shared");
    // After undeploy, getDomain answers null instead of throwing.
    assertNull(domains.getDomain("shared"));
  }

  @Test
  void refusesADomainNameOutsideTheDomainsFolder() throws Exception {
    // Resolved under domains, "../escaped" would point at escaped.jar in the home itself. deploy
    // returns without throwing, and the asserts below show nothing was written or listed.
    domains.deploy("../escaped", new byte[] {1, 2, 3});

    assertTrue(domains.listDomains().isEmpty());
    assertFalse(Files.exists(muleHome.resolve("escaped.jar")));
  }
}
