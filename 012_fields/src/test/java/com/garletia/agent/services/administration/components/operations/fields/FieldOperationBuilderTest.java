/*
 * Runs field operations through FieldOperationBuilder on a Component, using a
 * ComponentFieldExecutor and an AgentSerializationStrategy that points at a file in a temporary
 * folder. It then checks the field's array and the written file. The run helper builds a request
 * for the settings field from the given operation, value and application name, and executes it at
 * once. The two calls in the first test therefore act on the same component, one after the other.
 */
package com.garletia.agent.services.administration.components.operations.fields;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.agent.configuration.ApplicationConfiguration;
import com.garletia.agent.configuration.Configurable;
import com.garletia.agent.configuration.ConfigurationLevel;
import com.garletia.agent.configuration.Type;
import com.garletia.agent.exception.InvalidFieldException;
import com.garletia.agent.services.administration.components.operations.fields.executors.ComponentFieldExecutor;
import com.garletia.agent.services.administration.components.serialization.AgentSerializationStrategy;
import com.garletia.agent.services.administration.wrappers.FieldWrapper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Operations on a per-application configuration field: an update replaces the named application's
 * entry and keeps the others, a delete drops it, and the new value is written to the agent's
 * configuration file; a static field takes no operation.
 */
class FieldOperationBuilderTest {

  @TempDir
  Path folder;

  static class AppSetting extends ApplicationConfiguration {

    final String value;

    AppSetting(String applicationName, String value) {
      this.applicationName = applicationName;
      this.value = value;
    }
  }

  static class Component {

    /**
     * Being dynamic and application-level is what lets UPDATE and DELETE apply to settings. It
     * starts with one entry per application: orders=1 and billing=2.
     */
    @Configurable(type = Type.DYNAMIC, value = "[]", level = ConfigurationLevel.APPLICATION)
    AppSetting[] settings = {new AppSetting("orders", "1"), new AppSetting("billing", "2")};

    /**
     * fixed carries a Configurable annotation with only a value, and the second test expects the
     * builder to refuse an operation on it.
     */
    @Configurable("x")
    String fixed;
  }

  @Test
  void updateReplacesTheApplicationsEntryAndDeleteDropsIt() throws Exception {
    Component component = new Component();
    File configuration = folder.resolve("mule-agent.properties").toFile();

    // Updating orders to 9 replaces only that application's entry: orders=1 becomes orders=9 and
    // billing=2 stays, sorted as billing=2, orders=9.
    run(FieldOperation.UPDATE, component, new AppSetting[] {new AppSetting("orders", "9")}, "orders", configuration);
    assertEquals(Arrays.asList("billing=2", "orders=9"), entries(component));
    // The strategy writes under the key given in run, so the file must now hold a
    // component.settings entry.
    assertTrue(Files.readString(configuration.toPath()).contains("component.settings="));

    // Delete gets an empty array and the name billing, which leaves only orders=9 from the step
    // before.
    run(FieldOperation.DELETE, component, new AppSetting[0], "billing", configuration);
    assertEquals(Arrays.asList("orders=9"), entries(component));
  }

  @Test
  void aStaticFieldTakesNoOperation() throws Exception {
    Field fixed = Component.class.getDeclaredField("fixed");
    ComponentFieldOperationRequest request = new ComponentFieldOperationRequest(
        new ComponentFieldExecutor(new Component(), fixed), null, "y");

    assertThrows(InvalidFieldException.class,
                 () -> FieldOperationBuilder.create().from(FieldOperation.REPLACE, new FieldWrapper(fixed), request).build());
  }

  private static void run(FieldOperation operation, Component component, AppSetting[] value, String application,
                          File configuration) throws Exception {
    Field field = Component.class.getDeclaredField("settings");
    ComponentFieldOperationRequest request = new ComponentFieldOperationRequest(
        new ComponentFieldExecutor(component, field), new AgentSerializationStrategy(configuration, "component.settings"),
        value, application, true);
    FieldOperationBuilder.create().from(operation, new FieldWrapper(field), request).build().execute();
  }

  /**
   * Turns each setting into applicationName=value and sorts the results, so the assertions do not
   * depend on array order.
   */
  private static java.util.List<String> entries(Component component) {
    return Arrays.stream(component.settings).map(s -> s.getApplicationName() + "=" + s.value).sorted()
        .collect(java.util.stream.Collectors.toList());
  }
}
