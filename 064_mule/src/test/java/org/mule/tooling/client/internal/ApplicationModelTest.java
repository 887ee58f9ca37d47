/*
 * Checks that DefaultApplicationModelFactory builds an application model from configuration files
 * read through the class loader it is given. One file is written to a temporary folder and loaded
 * through a class loader over that folder. The test then asserts the namespace, identifier and
 * attribute of the flow and of the extension operation inside it. The same factory, given a file
 * name that the loader cannot find, must throw ToolingException.
 */
package org.mule.tooling.client.internal;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptySet;
import static java.util.Collections.singleton;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.api.meta.Category;
import org.mule.runtime.api.meta.model.XmlDslModel;
import org.mule.runtime.config.api.dsl.processor.ConfigLine;
import org.mule.runtime.config.internal.model.ApplicationModel;
import org.mule.runtime.deployment.model.api.application.ApplicationDescriptor;
import org.mule.runtime.extension.api.model.ImmutableExtensionModel;
import org.mule.tooling.client.api.exception.ToolingException;

/**
 * An application's configuration files are read from its class loader into its model, elements by their extension's
 * prefix; a file the class loader lacks fails the model.
 */
class ApplicationModelTest {

  /**
   * JUnit creates this folder for the test and deletes it afterwards; it is the only root of the
   * class loader below.
   */
  @TempDir
  Path dir;

  @Test
  void readsTheConfigurationFilesWithTheExtensionsPrefixes() throws Exception {
    // The demo prefix is bound to the same namespace that the extension model's XML DSL declares,
    // so the operation resolves to namespace demo.
    Files.write(dir.resolve("app.xml"), ("<mule xmlns=\"http://www.garletia.org/schema/mule/core\" "
        + "xmlns:demo=\"http://www.example.org/schema/demo\"><flow name=\"main\"><demo:list-objects path=\"/orders\"/></flow></mule>")
            .getBytes(UTF_8));
    // A minimal extension model. Only the name and the XML DSL prefix and namespace are used here;
    // every other collection is empty and every other part is null.
    ImmutableExtensionModel demo = new ImmutableExtensionModel("demo", "", "1.0.0", "org.example", Category.COMMUNITY, emptyList(),
                                                               emptyList(), emptyList(), emptyList(), emptyList(), emptyList(),
                                                               null, new XmlDslModel("demo", "http://www.example.org/schema/demo"),
                                                               emptySet(), emptySet(), emptySet(), emptySet(), emptySet(),
                                                               emptySet(), emptySet(), emptySet(), emptySet(), emptySet(), null);
    // With a null parent, the file can only be found in the temporary folder. Try-with-resources
    // closes the loader after both factory calls.
    try (URLClassLoader application = new URLClassLoader(new URL[] {dir.toUri().toURL()}, null)) {
      ApplicationModel model = new DefaultApplicationModelFactory()
          .createApplicationModel(new ApplicationDescriptor("app", asList("app.xml")), singleton(demo), application).get();

      // The first config line is the mule root element, and its first child is the flow.
      ConfigLine flow = model.getArtifactConfig().getConfigFiles().get(0).getConfigLines().get(0).getChildren().get(0);
      // The flow sits in the default namespace, which the model reports as mule.
      assertEquals(asList("mule", "flow", "main"), asList(flow.getNamespace(), flow.getIdentifier(),
                                                          flow.getConfigAttributes().get("name")));
      ConfigLine operation = flow.getChildren().get(0);
      assertEquals(asList("demo", "list-objects", "/orders"), asList(operation.getNamespace(), operation.getIdentifier(),
                                                                     operation.getConfigAttributes().get("path")));
      // The descriptor has the same shape but names a file that is not in the folder.
      assertThrows(ToolingException.class, () -> new DefaultApplicationModelFactory()
          .createApplicationModel(new ApplicationDescriptor("app", asList("missing.xml")), singleton(demo), application));
    }
  }
}
