package org.mule.extension.salesforce.internal.service.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The rules the query operations and the connection rest on: ":name" parameters of a SOQL query, with and without
 * escaping, and the base and mutual-TLS endpoints derived from a service endpoint.
 */
class SalesforceUtilsTest {

  @Test
  void queryParametersReplaceTheirPlaceholders() {
    Map<String, String> parameters = new LinkedHashMap<>();
    parameters.put("name", "O'Brien");
    String query = "SELECT Id FROM Contact WHERE LastName = ':name' AND OwnerId = :owner";

    assertEquals("SELECT Id FROM Contact WHERE LastName = 'O\\'Brien' AND OwnerId = :owner",
                 SalesforceUtils.replacePlaceholders(query, parameters, true));
    assertEquals("SELECT Id FROM Contact WHERE LastName = 'O'Brien' AND OwnerId = :owner",
                 SalesforceUtils.replacePlaceholders(query, parameters, false));
  }

  @Test
  void endpointsDerivedFromTheServiceEndpoint() {
    String endpoint = "https://acme.my.salesforce.com/services/Soap/u/66.0/00D000000000001";

    assertEquals("https://acme.my.salesforce.com", SalesforceUtils.computeBaseUrl(endpoint));
    assertEquals("https://acme.my.salesforce.com:8443/services/Soap/u/66.0/00D000000000001",
                 SalesforceUtils.buildMutualTLSEndpoint(endpoint));
  }
}
