/*
 * Starts the platform once for the class and, through reflection on the modules bundle's
 * DocumentationProviderExtensionManager, checks that descriptors are found per element: the logger
 * gets exactly one, whose first link is its reference page, and choice gets none. Tests are
 * skipped, not failed, where no DISPLAY variable is set.
 */
package org.mule.tooling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

/**
 * The contextual documentation bundle (org.mule.tooling.contextual.documentation) in a started platform: the
 * descriptors it ships reach the Help tab's source, the modules bundle's documentationProvider extension point.
 */
class DocumentationPlatformTest {


  /**
   * Static, so one temporary home serves the platform for the whole class.
   */
  @TempDir
  static Path home;
  private static Framework framework;

  @BeforeAll
  static void startPlatform() throws Exception {
    assumeTrue(System.getenv("DISPLAY") != null, "no display");
    framework = StartedPlatform.start(home);
  }

  @AfterAll
  static void stopPlatform() throws Exception {
    StartedPlatform.stop(framework);
  }

  private static Bundle bundle(String name) {
    return StartedPlatform.bundle(framework, name);
  }

  @Test
  void theLoggersDocumentationLinkReachesTheModulesExtensionPoint() throws Exception {
    bundle("org.mule.tooling.contextual.documentation").start();
    Class<?> manager = bundle("org.mule.tooling.ui.modules.core")
        .loadClass("org.mule.tooling.ui.modules.core.contextualhelp.DocumentationProviderExtensionManager");
    // INSTANCE is a static field, so get takes null as its object.
    Object instance = manager.getField("INSTANCE").get(null);

    // Descriptors are looked up by one string that joins the element's namespace and its local
    // name.
    List<?> descriptors = (List<?>) manager.getMethod("getAllDocumentDescriptorsFor", String.class)
        .invoke(instance, "http://www.garletia.org/schema/mule/core/logger");

    assertEquals(1, descriptors.size());
    List<?> links = (List<?>) descriptors.get(0).getClass().getMethod("getLinks").invoke(descriptors.get(0));
    Object link = links.get(0);
    assertEquals("https://docs.garletia.com/mule-runtime/latest/logger-component-reference",
        link.getClass().getMethod("getLink").invoke(link));
    // An element with no descriptor must give an empty list, not null, for List.of() to equal it.
    assertEquals(List.of(), manager.getMethod("getAllDocumentDescriptorsFor", String.class)
        .invoke(instance, "http://www.garletia.org/schema/mule/core/choice"));
  }
}
