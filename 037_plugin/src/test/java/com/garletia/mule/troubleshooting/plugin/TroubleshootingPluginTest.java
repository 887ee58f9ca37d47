/*
 * Checks that TroubleshootingPlugin.start registers an MBean on the platform MBean server that
 * passes operation calls through to the plug-in's service and also answers thread-dump requests.
 * The service is an anonymous stub whose executeOperation returns the name joined with the
 * argument map, so the invoke result shows exactly which arguments arrived.
 */
package com.garletia.mule.troubleshooting.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.mule.runtime.module.troubleshooting.api.TroubleshootingOperationDefinition;
import org.mule.runtime.module.troubleshooting.api.TroubleshootingService;

class TroubleshootingPluginTest {

  @Test
  void startRegistersTheMBeanThatDelegatesToTheService() throws Exception {
    TroubleshootingService service = new TroubleshootingService() {

      @Override
      public List<TroubleshootingOperationDefinition> getAvailableOperations() {
        return Collections.emptyList();
      }

      @Override
      public Object executeOperation(String name, Map<String, String> arguments) {
        return name + arguments;
      }

      @Override
      public Object executeAllOperations(Map<String, String> arguments) {
        return arguments;
      }
    };
    TroubleshootingPlugin plugin = new TroubleshootingPlugin();
    // The private field is written by reflection before start, so the MBean that start registers
    // delegates to this stub.
    Field field = TroubleshootingPlugin.class.getDeclaredField("troubleshootingService");
    field.setAccessible(true);
    field.set(plugin, service);
    plugin.start();
    // a second start finds the name taken: logged, not thrown
    plugin.start();

    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    // The name must match what start registers: the plug-in package as domain and the MBean class
    // name as type.
    ObjectName name = new ObjectName("com.garletia.mule.troubleshooting.plugin:type="
        + "com.garletia.mule.troubleshooting.plugin.mbean.Troubleshooting");
    try {
      // The signature array names String and Map so the server selects executeOperation(String,
      // Map); the stub returns "op" + {a=b}, giving "op{a=b}".
      assertEquals("op{a=b}", server.invoke(name, "executeOperation",
                                            new Object[] {"op", Collections.singletonMap("a", "b")},
                                            new String[] {String.class.getName(), Map.class.getName()}));
      assertTrue(((String) server.invoke(name, "invokeThreadDump", null, null)).contains("Full thread dump"));
    } finally {
      // Unregistering in finally frees the name on the shared platform server even when an
      // assertion fails.
      server.unregisterMBean(name);
    }
  }
}
