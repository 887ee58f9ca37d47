/*
 * Lets tests start the studio's platform in their own VM: start runs bin/assemble.py into the
 * given home, installs every bundle listed in its config.ini, resolves them all and starts only
 * those in STARTED. stop shuts the framework down, bundle finds an installed bundle by symbolic
 * name, and call invokes public methods reflectively on objects or classes from those bundles. An
 * entry that fails to install is skipped instead of being matched against the framework's name.
 */
package org.mule.tooling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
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
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The studio's platform started in the test's VM: the install bin/assemble.py lays out, its bundles installed and
 * resolved, those the launcher starts itself started; and reflective calls into its bundles' classes.
 */
final class StartedPlatform {

  static final Path ROOT = new File(System.getProperty("user.dir")).toPath().getParent();
  /**
   * Only these four bundles are started by hand; the others are left installed and resolved.
   */
  private static final Set<String> STARTED = Set.of("org.eclipse.equinox.common", "org.apache.felix.scr",
      "org.eclipse.core.runtime", "org.mule.tooling.osgi.services");

  private StartedPlatform() {
  }

  static Framework start(Path home) throws Exception {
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
    Framework framework = new EquinoxFactory().newFramework(config);
    framework.start();
    BundleContext context = framework.getBundleContext();
    List<Bundle> bundles = new ArrayList<>();
    for (String entry : ini.getProperty("osgi.bundles").split(",")) {
      try {
        // The start-level suffix after "@" is dropped from each entry before installing.
        bundles.add(context.installBundle(entry.trim().replaceFirst("@.*", "")));
      } catch (BundleException e) {
        // the framework's own jar, which runs already
      }
    }
    // A null collection resolves every installed bundle before any is started.
    framework.adapt(FrameworkWiring.class).resolveBundles(null);
    // Bundles start in config.ini order, and only those named in STARTED.
    for (Bundle bundle : bundles) {
      if (STARTED.contains(bundle.getSymbolicName())) {
        bundle.start();
      }
    }
    return framework;
  }

  static void stop(Framework framework) throws Exception {
    if (framework != null) {
      framework.stop();
      // Waits at most 20 seconds for the shutdown.
      framework.waitForStop(20000);
    }
  }

  static Bundle bundle(Framework framework, String name) {
    for (Bundle bundle : framework.getBundleContext().getBundles()) {
      if (name.equals(bundle.getSymbolicName())) {
        return bundle;
      }
    }
    // An AssertionError makes a missing bundle fail the test rather than error it.
    throw new AssertionError(name + " is not installed");
  }

  /** Calls the public method of that name that takes the arguments, static when the target is a class. */
  static Object call(Object target, String method, Object... args) throws Exception {
    // The first public method, inherited ones included, whose name, arity and argument types match
    // is invoked; setAccessible allows public methods declared on non-public classes.
    Class<?> type = target instanceof Class<?> ? (Class<?>) target : target.getClass();
    for (Method m : type.getMethods()) {
      if (m.getName().equals(method) && m.getParameterCount() == args.length && accepts(m.getParameterTypes(), args)) {
        m.setAccessible(true);
        return m.invoke(target instanceof Class<?> ? null : target, args);
      }
    }
    throw new NoSuchMethodException(type.getName() + "." + method);
  }

  private static boolean accepts(Class<?>[] types, Object[] args) {
    for (int i = 0; i < types.length; i++) {
      // Primitive parameter types are wrapped, so a long parameter accepts a Long. A null argument
      // is rejected for a primitive parameter and accepted for a reference one.
      Class<?> type = types[i].isPrimitive() ? MethodType.methodType(types[i]).wrap().returnType() : types[i];
      if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
        return false;
      }
    }
    return true;
  }
}
