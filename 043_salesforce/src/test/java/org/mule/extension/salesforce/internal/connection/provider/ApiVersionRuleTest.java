package org.mule.extension.salesforce.internal.connection.provider;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.mule.runtime.api.connection.ConnectionException;

/**
 * The API versions the basic provider accepts: the default login URL's own version, and the versions down to the
 * oldest supported one; a newer or an older version is refused before any login.
 */
class ApiVersionRuleTest {

  @Test
  void theDefaultLoginUrlVersionIsAccepted() {
    BasicConnectionProvider provider = new BasicConnectionProvider();
    assertEquals(66.0, provider.getApiVersion());
    assertDoesNotThrow(provider::checkApiVersion);
  }

  @Test
  void versionsOutsideTheSupportedRangeAreRefused() {
    assertDoesNotThrow(withUrl("https://login.salesforce.com/services/Soap/u/37.0")::checkApiVersion);
    assertThrows(ConnectionException.class, withUrl("https://login.salesforce.com/services/Soap/u/67.0")::checkApiVersion);
    assertThrows(ConnectionException.class, withUrl("https://login.salesforce.com/services/Soap/u/36.0")::checkApiVersion);
  }

  private static BasicConnectionProvider withUrl(String url) {
    BasicConnectionProvider provider = new BasicConnectionProvider();
    ProviderSetup.set(provider, "url", url);
    return provider;
  }
}
