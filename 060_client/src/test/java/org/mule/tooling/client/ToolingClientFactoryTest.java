/*
 * Checks that the mockToolingClient system property makes ToolingClientFactory build
 * DefaultMockToolingClient. It also checks that an application this client opens gives canned
 * introspection and connection answers without a runtime.
 */
package org.mule.tooling.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mule.tooling.client.api.ToolingApplication;
import org.mule.tooling.client.api.ToolingClient;
import org.mule.tooling.client.api.introspection.IntrospectionMulePlugin;
import org.mule.tooling.client.mock.impl.DefaultMockToolingClient;

/** With -DmockToolingClient=true the factory builds the mock client, whose applications answer without a runtime. */
class ToolingClientFactoryTest {

  /**
   * The property is global to the JVM, so it is cleared after each test to keep the mock from
   * leaking into other tests.
   */
  @AfterEach
  void clearProperty() {
    System.clearProperty("mockToolingClient");
  }

  @Test
  void theMockClientIsBuiltWhenAskedFor() throws Exception {
    System.setProperty("mockToolingClient", "true");
    // Both arguments are null, which shows the mock branch needs neither of them.
    ToolingClient client = new ToolingClientFactory().doBuildToolingClient(null, null);
    assertInstanceOf(DefaultMockToolingClient.class, client);

    // try-with-resources closes the application, and closing a ToolingApplication disposes it.
    try (ToolingApplication application = client.newToolingApplication(null)) {
      assertTrue(application.getIntrospectionService().getBillableFlows().getFlows().containsKey("mock-flow"));
      // Takes the first plugin the mock reports, so the mock must report at least one.
      IntrospectionMulePlugin plugin = application.getIntrospectionService().getJava17Compatibility(Path.of("app"))
          .getJavaComponents().getMulePlugins().values().iterator().next();
      assertTrue(plugin.getSupportedJavaVersions().contains("17"));
      // The timeout of 10 is in milliseconds.
      assertEquals(Boolean.TRUE, application.getConnectionToolingService().testConnection("config", 10).getResult());
    }
  }
}
