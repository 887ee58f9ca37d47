package org.mule.tooling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Runs the jobs of the studio that need a running platform: installs the bundles that bin/assemble.py lists (the
 * project's taken from the build directory in use) and a small test bundle into an Equinox started in this JVM, then
 * calls the jobs through the bundles' class loaders.
 */
class PlatformJobsTest {

  private static final Path ROOT = new File(System.getProperty("user.dir")).toPath().getParent();
  private static final String BUILD_OUT = System.getProperty("build.out", "target");
  private static final String TEST_BUNDLE = "org.mule.tooling.it.contributions";
  private static final Set<String> STARTED = Set.of("org.eclipse.equinox.common", "org.apache.felix.scr",
      "org.eclipse.core.runtime", "org.mule.tooling.osgi.services", TEST_BUNDLE);

  @TempDir
  static Path home;
  private static Framework framework;

  @BeforeAll
  static void startPlatform() throws Exception {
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
      String location = builtJar(entry.trim().replaceFirst("@.*", ""));
      if (!isFramework(location)) {
        bundles.add(context.installBundle(location));
      }
    }
    bundles.add(context.installBundle(testBundle().toUri().toString()));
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

  /** The framework runs already: the copy of it that the list names (a bundle requires it) is left out. */
  private static boolean isFramework(String location) throws IOException {
    try (JarFile jar = new JarFile(location.substring("reference:file:".length()))) {
      String name = jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
      return name.split(";")[0].trim().equals("org.eclipse.osgi");
    }
  }

  /** The project's jars come from the build directory in use (-Dbuild.out), the one assemble.py reads being target/. */
  private static String builtJar(String location) {
    String path = location.substring("reference:file:".length());
    if (path.startsWith(ROOT + "/")) {
      String module = "^(" + Pattern.quote(ROOT.toString()) + "/[^/]+(/[^/]+)?)/target/";
      Path built = Path.of(path.replaceFirst(module, "$1/" + BUILD_OUT + "/"));
      if (Files.exists(built)) {
        return "reference:file:" + built;
      }
    }
    return location;
  }

  @Test
  void iconRegistryCachesWhatItFindsAndFallsBackToTheGenericIcon() throws Exception {
    assumeTrue(System.getenv("DISPLAY") != null, "no display");
    Object images = call(load("org.mule.tooling.icons", "org.mule.tooling.icons.ImagesManager"), "getInstance");
    Object generic = load("org.mule.tooling.images", "org.mule.tooling.images.StudioImages").getField("PALETTE_GENERIC")
        .get(null);

    Object unknown = call(images, "getPaletteUnknownDescriptor");
    assertNotSame(generic, unknown, "platform:/plugin/org.mule.tooling.images/images/palette/generic.png not found");
    assertSame(unknown, call(images, "getPaletteUnknownDescriptor"));
    assertNotNull(call(images, "getPaletteUnknown"));
    assertSame(generic, call(images, "getImageDescriptor", "never.registered"));
    call(images, "register", "missing.in.bundle", new URL("platform:/plugin/org.mule.tooling.images/images/none.png"));
    assertSame(generic, call(images, "getImageDescriptor", "missing.in.bundle"));

    Path icon = home.resolve("icon.png");
    call(images, "register", "file.icon", icon.toUri().toURL());
    assertSame(generic, call(images, "getImageDescriptor", "file.icon"));
    Files.copy(ROOT.resolve("050_tooling/images/palette/generic.png"), icon);
    Object fromFile = call(images, "getImageDescriptor", "file.icon");
    assertNotSame(generic, fromFile);
    assertSame(fromFile, call(images, "getImageDescriptor", "file.icon"));
  }

  @Test
  void servicesRegistryFindsTheInspectorOnceRegisteredAndKeepsIt() throws Exception {
    Class<?> inspector = load("org.mule.tooling.osgi.services",
        "org.mule.tooling.osgi.services.maven.MavenJarFileInspectorService");
    Object registry = call(load("org.mule.tooling.osgi.services", "org.mule.tooling.osgi.services.ServicesRegistry"),
        "get");
    assertNull(call(registry, "getMavenJarInspectorService"));

    Object service = proxy(inspector, (m, a) -> { });
    ServiceRegistration<?> registration =
        bundle(TEST_BUNDLE).getBundleContext().registerService(inspector.getName(), service, null);
    assertSame(service, call(registry, "getMavenJarInspectorService"));
    registration.unregister();
    assertSame(service, call(registry, "getMavenJarInspectorService"));
  }

  @Test
  void extensionPointReaderReadsTheTestBundlesContribution() throws Exception {
    Class<?> reporterType = load("org.mule.tooling.utils", "org.mule.tooling.utils.extensionpoint.IFaultReporter");
    List<String> faults = new ArrayList<>();
    Object reporter = proxy(reporterType, (m, a) -> faults.add(m.getName() + " " + a[0]));
    Object reader = call(load("org.mule.tooling.utils", "org.mule.tooling.utils.extensionpoint.IExtensionPointReader"),
        "create", load(TEST_BUNDLE, "org.mule.tooling.it.contributions.Thing"));

    List<?> things = (List<?>) call(reader, "readAll", reporter);
    assertEquals(2, things.size(), "the <other> element is skipped");
    Object car = things.get(0);
    assertEquals("car", call(car, "getName"));
    assertEquals(4, call(car, "getSize"));
    assertEquals(List.of("wheel", "door"), names((List<?>) call(car, "getParts")));
    assertNull(call(things.get(1), "getName"));
    assertEquals(List.of("requiredAttributeMissing name"), faults);
  }

  @Test
  void schemaLocationLookupReadsTheContributionsByServerId() throws Exception {
    Object manager = call(load(TEST_BUNDLE, "org.mule.tooling.core.runtime.server.SchemaLocationLookupManager"),
        "instance");

    assertEquals(List.of("http://a/a.xsd"), locations(manager, "3.5.1"));
    assertEquals(List.of("http://b/b.xsd"), locations(manager, "4.4.0"));
    assertEquals(List.of(), locations(manager, "3.6.0"));
    Set<String> namespaces = ((Set<?>) call(manager, "getAllNamespaces")).stream()
        .map(n -> get(n, "getPrefix") + "=" + get(n, "getURI")).collect(Collectors.toSet());
    assertEquals(Set.of("a=http://a", "=http://b"), namespaces);
  }

  /** An implementation of the bundle's interface that hands its calls to the consumer. */
  private static Object proxy(Class<?> type, BiConsumer<Method, Object[]> calls) {
    return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
      if (m.getDeclaringClass() == Object.class) {
        String name = m.getName();
        return name.equals("equals") ? p == a[0] : name.equals("hashCode") ? System.identityHashCode(p) : "proxy";
      }
      calls.accept(m, a);
      return null;
    });
  }

  private static List<Object> locations(Object manager, String serverId) throws Exception {
    return ((List<?>) call(manager, "getSchemaLocations", serverId)).stream().map(e -> get(e, "getSchemaLocation"))
        .collect(Collectors.toList());
  }

  private static List<Object> names(List<?> things) {
    return things.stream().map(t -> get(t, "getName")).collect(Collectors.toList());
  }

  private static Class<?> load(String bundle, String type) throws ClassNotFoundException {
    return bundle(bundle).loadClass(type);
  }

  private static Bundle bundle(String name) {
    return Stream.of(framework.getBundleContext().getBundles()).filter(b -> name.equals(b.getSymbolicName())).findFirst()
        .orElseThrow(() -> new IllegalStateException("no bundle " + name));
  }

  private static Object get(Object target, String method) {
    try {
      return call(target, method);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** Calls the public method of that name and arity, static when the target is a class. */
  private static Object call(Object target, String method, Object... args) throws Exception {
    Class<?> type = target instanceof Class<?> ? (Class<?>) target : target.getClass();
    for (Method m : type.getMethods()) {
      if (m.getName().equals(method) && m.getParameterCount() == args.length) {
        m.setAccessible(true);
        return m.invoke(target instanceof Class<?> ? null : target, args);
      }
    }
    throw new NoSuchMethodException(type.getName() + "." + method);
  }

  /**
   * The test bundle: plugin.xml with its contributions, the type of its extension point and 069's schema location
   * lookup manager and extension, which 069's build leaves out for 051's newer copies (they are compiled here); it
   * registers the test's services.
   */
  private static Path testBundle() throws IOException {
    Path classes = home.resolve("classes");
    Path sources = ROOT.resolve("069_core/src/main/java/org/mule/tooling/core/runtime/server");
    String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    int compiled = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(), "-cp", classPath,
        sources.resolve("SchemaLocationLookupManager.java").toString(),
        sources.resolve("SchemaLocationLookupExtension.java").toString());
    assertEquals(0, compiled);
    Path thing = Path.of(System.getProperty("user.dir"), BUILD_OUT, "test-classes",
        "org/mule/tooling/it/contributions/Thing.class");
    Files.createDirectories(classes.resolve("org/mule/tooling/it/contributions"));
    Files.copy(thing, classes.resolve("org/mule/tooling/it/contributions/Thing.class"));

    Manifest manifest = new Manifest();
    Attributes main = manifest.getMainAttributes();
    main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
    main.putValue("Bundle-ManifestVersion", "2");
    main.putValue("Bundle-SymbolicName", TEST_BUNDLE + ";singleton:=true");
    main.putValue("Bundle-Version", "1.0.0");
    main.putValue("Require-Bundle",
        "org.mule.tooling.utils,org.mule.tooling.servers.commons,org.mule.tooling.osgi.services");
    Path jar = home.resolve("contributions.jar");
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest);
        Stream<Path> files = Files.walk(classes)) {
      for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        add(out, classes.relativize(file).toString(), Files.readAllBytes(file));
      }
      add(out, "plugin.xml", PLUGIN_XML.getBytes(StandardCharsets.UTF_8));
    }
    return jar;
  }

  private static void add(JarOutputStream out, String name, byte[] content) throws IOException {
    out.putNextEntry(new JarEntry(name));
    out.write(content);
    out.closeEntry();
  }

  private static final String PLUGIN_XML = String.join("\n",
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
      "<?eclipse version=\"3.4\"?>",
      "<plugin>",
      "  <extension-point id=\"things\" name=\"Things\"/>",
      "  <extension point=\"org.mule.tooling.it.contributions.things\">",
      "    <thing name=\"car\" size=\"4\"><part name=\"wheel\"/><part name=\"door\"/></thing>",
      "    <other name=\"skipped\"/>",
      "    <thing size=\"1\"/>",
      "  </extension>",
      "  <extension point=\"org.mule.tooling.servers.commons.schemaLocationLookup\">",
      "    <lookup serverId=\"3\\.5\\..*\">",
      "      <schemaLocation prefix=\"a\" namespace=\"http://a\" schemaLocation=\"http://a/a.xsd\"/>",
      "    </lookup>",
      "    <lookup serverId=\"4\\..*\">",
      "      <schemaLocation namespace=\"http://b\" schemaLocation=\"http://b/b.xsd\"/>",
      "    </lookup>",
      "  </extension>",
      "</plugin>");
}
