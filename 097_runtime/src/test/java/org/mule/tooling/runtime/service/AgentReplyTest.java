/*
 * Parses an agent's JSON domain list with Gson into plain maps, then checks DomainInfo.create on
 * them. The test expects the domain name, its applications as ApplicationInfo values, and their
 * states mapped from both lowercase "started" and uppercase "DEPLOYMENT_FAILED". It also checks
 * the text form of a domain that has no applications.
 */
package org.mule.tooling.runtime.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

class AgentReplyTest {

  @Test
  @SuppressWarnings("unchecked")
  void agentsDomainListBecomesDomainsWithTheirApplicationsAndStates() {
    String reply = "[{\"name\":\"default\",\"applications\":[{\"name\":\"orders\",\"domain\":\"default\",\"state\":\"started\"},"
        + "{\"name\":\"billing\",\"domain\":\"default\",\"state\":\"DEPLOYMENT_FAILED\"}]},{\"name\":\"empty\",\"applications\":[]}]";

    // Gson with the raw List.class gives lists of string-keyed maps, so the unchecked conversion
    // is suppressed.
    List<Map<String, Object>> domains = new Gson().fromJson(reply, List.class);
    DomainInfo domain = DomainInfo.create(domains.get(0));

    assertEquals("default", domain.getName());
    assertEquals(List.of(new ApplicationInfo("orders", "default", ApplicationState.STARTED),
        new ApplicationInfo("billing", "default", ApplicationState.DEPLOYMENT_FAILED)), domain.getApplicationsInDomain());
    assertEquals("[Domain Name: empty - Applications: None]", DomainInfo.create(domains.get(1)).toString());
  }
}
