package org.mule.tooling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The contextual documentation bundle (org.mule.tooling.contextual.documentation) in a started platform: the
 * descriptors it ships reach the Help tab's source, the modules bundle's documentationProvider extension point.
 */
class DocumentationPlatformTest {

  private static final Path ROOT = new File(System.getProperty("user.dir")).toPath().getParent();
  private static final Set<String> STARTED = Set.of("org.eclipse.equinox.common", "org.apache.felix.scr",
      "org.eclipse.core.runtime", "org.mule.tooling.osgi.services");

  @TempDir
  static Path home;
  private static Framework framework;

  @BeforeAll
  static void startPlatform() throws Exception {
    assumeTrue(System.getenv("DISPLAY") != null, "no display");
    Process assemble = new ProcessBuilder("python3", ROOT.resolve("bin/assemble.py").toString(), home.toString())
        .redirectErrorStream(true).start();
    String out = new String(assemble.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, assemble.waitFor(), out);
    Properties ini = new Properties();
    try (var in = Files.newInputStream(home.resolve("configuration/config.ini"))) {
      ini.load(in);
    }
    Map<String, String> config = new HashMap<>();
    config.put("osgi.configuration.area", home.resolve("configuration").toUri().toString());
    config.put("osgi.instance.area", home.resolve("workspace").toUri().toString());
    config.put("osgi.install.area", home.toUri().toString());
    config.put("osgi.compatibility.bootdelegation", "true");
    framework = new EquinoxFactory().newFramework(config);
    framework.start();
    BundleContext context = framework.getBundleContext();
    List<Bundle> bundles = new ArrayList<>();
    for (String entry : ini.getProperty("osgi.bundles").split(",")) {
      try {
        bundles.add(context.installBundle(entry.trim().replaceFirst("@.*", "")));
      } catch (BundleException e) {
        // the framework's own jar, which runs already
      }
    }
    framework.adapt(FrameworkWiring.class).resolveBundles(null);
    for (Bundle bundle : bundles) {
      if (STARTED.contains(bundle.getSymbolicName())) {
        bundle.start();
      }
    }
  }

  @AfterAll
  static void stopPlatform() throws Exception {
    if (framework != null) {
      framework.stop();
      framework.waitForStop(20000);
    }
  }

  private static Bundle bundle(String name) {
    for (Bundle bundle : framework.getBundleContext().getBundles()) {
      if (name.equals(bundle.getSymbolicName())) {
        return bundle;
      }
    }
    throw new AssertionError(name + " is not installed");
  }

  @Test
  void theLoggersDocumentationLinkReachesTheModulesExtensionPoint() throws Exception {
    bundle("org.mule.tooling.contextual.documentation").start();
    Class<?> manager = bundle("org.mule.tooling.ui.modules.core")
        .loadClass("org.mule.tooling.ui.modules.core.contextualhelp.DocumentationProviderExtensionManager");
    Object instance = manager.getField("INSTANCE").get(null);

    List<?> descriptors = (List<?>) manager.getMethod("getAllDocumentDescriptorsFor", String.class)
        .invoke(instance, "http://www.garletia.org/schema/mule/core/logger");

    assertEquals(1, descriptors.size());
    List<?> links = (List<?>) descriptors.get(0).getClass().getMethod("getLinks").invoke(descriptors.get(0));
    Object link = links.get(0);
    assertEquals("https://docs.garletia.com/mule-runtime/latest/logger-component-reference",
        link.getClass().getMethod("getLink").invoke(link));
    assertEquals(List.of(), manager.getMethod("getAllDocumentDescriptorsFor", String.class)
        .invoke(instance, "http://www.garletia.org/schema/mule/core/choice"));
  }
}
