/*
 * Assembles a studio install with bin/assemble.py into a temporary home and starts Equinox inside
 * this JVM on it. It installs the bundles that the generated config.ini lists, plus a jar built
 * here from the contribution classes and PLUGIN_XML, and drives the studio's code by reflection
 * through the bundles' class loaders. startPlatform must run before any test: bundle and load read
 * the static framework it sets. All tests share that framework, the home and its one workspace, so
 * each test names its projects differently. Tests needing the core bundle are skipped without a
 * DISPLAY variable, and waitFor polls for effects that builds and listeners produce later.
 */
package org.mule.tooling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static org.mule.tooling.it.StartedPlatform.call;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpServer;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Runs the jobs of the studio that need a running platform: installs the bundles that bin/assemble.py lists (the
 * project's taken from the build directory in use) and a small test bundle into an Equinox started in this JVM, then
 * calls the jobs through the bundles' class loaders.
 */
class PlatformJobsTest {

  /**
   * The parent of the working directory, which the test expects to be its module folder.
   * bin/assemble.py, the image copied by the icon test and the module folders that builtJar
   * rewrites are all resolved against it.
   */
  private static final Path ROOT = new File(System.getProperty("user.dir")).toPath().getParent();
  /**
   * Name of the build output folder, from -Dbuild.out or else target. builtJar puts it in place of
   * target in the listed jar paths, and testBundle reads the compiled contribution classes from
   * its test-classes folder.
   */
  private static final String BUILD_OUT = System.getProperty("build.out", "target");
  /**
   * Symbolic name of the bundle that testBundle builds. It is also the package of the copied
   * classes and the namespace of the things extension point that PLUGIN_XML declares, so the
   * point's full id is org.mule.tooling.it.contributions.things.
   */
  private static final String TEST_BUNDLE = "org.mule.tooling.it.contributions";
  private static final String CORE = "org.mule.tooling.core";
  private static final String RESOURCES = "org.eclipse.core.resources";
  /**
   * Id of the first server that PLUGIN_XML contributes, labelled Test runtime.
   * newMuleProject(String) puts new projects on it, and the decorator and property-page tests look
   * for its label or id.
   */
  private static final String RUNTIME_ID = "4.4.0-test";
  /**
   * Id of the second contributed server, labelled Other test runtime; the property-page test
   * selects that label and expects this id to be committed to the project.
   */
  private static final String OTHER_RUNTIME_ID = "4.5.0-test";
  private static final String SWT = "org.eclipse.swt";
  private static final String UI = "org.mule.tooling.ui";
  private static final String CLIENT = "org.mule.tooling.client";
  private static final String RUNTIME = "org.mule.tooling.runtime";
  private static final String MESSAGE_FLOW = "org.mule.tooling.messageflow";
  private static final String PALETTE = "org.mule.tooling.ui.palette";
  /**
   * Marker type that the build puts on a configuration it cannot read; markers looks it up with
   * subtypes included.
   */
  private static final String MESSAGE_FLOW_MARKER = "org.mule.tooling.core.messageFlowError";
  /**
   * Marker type expected on a pom.xml that does not parse after a build.
   */
  private static final String INVALID_POM_MARKER = "org.mule.tooling.core.invalid_project_model_file";
  /**
   * Bundles started right after resolution. The others stay resolved until a test starts them, or
   * until a class is loaded from one that activates lazily. The test bundle is among them, so its
   * contributions are in place before the first test.
   */
  private static final Set<String> STARTED = Set.of("org.eclipse.equinox.common", "org.apache.felix.scr",
      "org.eclipse.core.runtime", "org.mule.tooling.osgi.services", TEST_BUNDLE);

  /**
   * JUnit fills this static field before startPlatform runs. It holds the assembled install, the
   * configuration and workspace areas, the test bundle's jar and every file the tests write, so
   * all paths under it are shared by every test.
   */
  @TempDir
  static Path home;
  /**
   * Set by startPlatform and read by bundle on every lookup. It stays null if startup fails before
   * the framework is made, which stopPlatform checks.
   */
  private static Framework framework;

  /**
   * Order matters here. assemble.py must finish before config.ini is read, the framework must run
   * before bundles are installed, and every bundle must be installed before the single resolve, so
   * that the starts below find their wiring. A failing assemble.py fails the whole class with its
   * output as the message.
   */
  @BeforeAll
  static void startPlatform() throws Exception {
    // The script gets the home as its only argument; standard error is merged into standard output
    // so one stream carries everything.
    Process assemble = new ProcessBuilder("python3", ROOT.resolve("bin/assemble.py").toString(), home.toString())
        .redirectErrorStream(true).start();
    // Reading the whole output before waitFor keeps the script from blocking on a full pipe. The
    // text is then the assertion message when the exit code is not 0.
    String out = new String(assemble.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, assemble.waitFor(), out);
    // Only osgi.bundles is taken from the generated config.ini; the framework settings come from
    // the map below instead.
    Properties ini = new Properties();
    try (var in = Files.newInputStream(home.resolve("configuration/config.ini"))) {
      ini.load(in);
    }
    Map<String, String> config = new HashMap<>();
    // The configuration and instance areas both lie in the home. The workspace is home/workspace,
    // whose .metadata/.log platformLog reads when an assertion fails.
    config.put("osgi.configuration.area", home.resolve("configuration").toUri().toString());
    config.put("osgi.instance.area", home.resolve("workspace").toUri().toString());
    config.put("osgi.install.area", home.toUri().toString());
    // Turns on Equinox's compatibility boot delegation, so bundle class loaders can fall back to
    // the boot class loader for classes they do not import.
    config.put("osgi.compatibility.bootdelegation", "true");
    framework = new EquinoxFactory().newFramework(config);
    framework.start();
    BundleContext context = framework.getBundleContext();
    List<Bundle> bundles = new ArrayList<>();
    // Each entry is a location followed by optional start data after @. For example,
    // reference:file:/r/core/target/core.jar@start becomes reference:file:/r/core/target/core.jar,
    // then builtJar may swap its build folder. The start data is dropped because STARTED decides
    // what is started.
    for (String entry : ini.getProperty("osgi.bundles").split(",")) {
      String location = builtJar(entry.trim().replaceFirst("@.*", ""));
      // Only bundles installed here and the test bundle are candidates for starting; the framework
      // jar never enters the list.
      if (!isFramework(location)) {
        bundles.add(context.installBundle(location));
      }
    }
    // The test bundle is installed from its file URI after the listed bundles it requires.
    bundles.add(context.installBundle(testBundle().toUri().toString()));
    // Null asks the framework to resolve every unresolved bundle in one pass. The returned flag is
    // ignored, so a bundle that cannot resolve only shows up when a test loads a class from it.
    framework.adapt(FrameworkWiring.class).resolveBundles(null);
    for (Bundle bundle : bundles) {
      // Matches on symbolic name, so a name in STARTED that no installed bundle carries is never
      // started and raises no error.
      if (STARTED.contains(bundle.getSymbolicName())) {
        bundle.start();
      }
    }
    // Registers adapters when it starts: left to a build that loads it lazily, it can deadlock with a project being
    // adapted at the same time. The workbench starts it early too.
    bundle("org.eclipse.debug.core").start();
  }

  /**
   * Stops the framework, which stops its started bundles, and waits at most 20000 ms. The returned
   * event is not checked, so a slow stop does not fail the class.
   */
  @AfterAll
  static void stopPlatform() throws Exception {
    if (framework != null) {
      framework.stop();
      framework.waitForStop(20000);
    }
  }

  /** The framework runs already: the copy of it that the list names (a bundle requires it) is left out. */
  private static boolean isFramework(String location) throws IOException {
    // Strips the reference:file: prefix, 15 characters, to get the path. A folder cannot be opened
    // as a JarFile, so it is answered before the jar is opened.
    if (Files.isDirectory(Path.of(location.substring("reference:file:".length())))) {
      return false; // a bundle laid out as a folder (the runtime bundle)
    }
    try (JarFile jar = new JarFile(location.substring("reference:file:".length()))) {
      // The header may carry directives after a semicolon, as in org.eclipse.osgi;singleton:=true,
      // so only the part before the first ';' is compared. Each listed jar must have a manifest
      // with Bundle-SymbolicName, or startup ends with a NullPointerException.
      String name = jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
      return name.split(";")[0].trim().equals("org.eclipse.osgi");
    }
  }

  /** The project's jars come from the build directory in use (-Dbuild.out), the one assemble.py reads being target/. */
  private static String builtJar(String location) {
    // Works on the plain path; locations outside ROOT, such as jars of the assembled install, come
    // back unchanged.
    String path = location.substring("reference:file:".length());
    if (path.startsWith(ROOT + "/")) {
      // Captures the module folder, one or two levels below ROOT, in front of /target/. ROOT is
      // quoted so any characters in it are matched literally.
      String module = "^(" + Pattern.quote(ROOT.toString()) + "/[^/]+(/[^/]+)?)/target/";
      // For example, with ROOT /r and -Dbuild.out=out, /r/core/target/core.jar becomes
      // /r/core/out/core.jar, and /r/050_tooling/icons/target/x.jar becomes
      // /r/050_tooling/icons/out/x.jar. With the default target the path is unchanged.
      Path built = Path.of(path.replaceFirst(module, "$1/" + BUILD_OUT + "/"));
      // The rewritten jar is taken only if it exists; otherwise the location that assemble.py
      // wrote is kept.
      if (Files.exists(built)) {
        return "reference:file:" + built;
      }
    }
    return location;
  }

  /**
   * Needs a display. Checks the image registry of the icons bundle: the unknown-palette descriptor
   * is found once and then cached, unknown or unreadable keys fall back to the generic palette
   * image, and a file-based key is looked up again until its file exists.
   */
  @Test
  void iconRegistryCachesWhatItFindsAndFallsBackToTheGenericIcon() throws Exception {
    assumeTrue(System.getenv("DISPLAY") != null, "no display");
    // getInstance gives the manager's shared instance; PALETTE_GENERIC is a static field read from
    // the images bundle's class.
    Object images = call(load("org.mule.tooling.icons", "org.mule.tooling.icons.ImagesManager"), "getInstance");
    Object generic = load("org.mule.tooling.images", "org.mule.tooling.images.StudioImages").getField("PALETTE_GENERIC")
        .get(null);

    Object unknown = call(images, "getPaletteUnknownDescriptor");
    // If the unknown descriptor is the generic one, the generic.png resource could not be found in
    // the images bundle, which the message names.
    assertNotSame(generic, unknown, "platform:/plugin/org.mule.tooling.images/images/palette/generic.png not found");
    // The second call returning the same object shows that the descriptor is cached after the
    // first lookup.
    assertSame(unknown, call(images, "getPaletteUnknownDescriptor"));
    assertNotNull(call(images, "getPaletteUnknown"));
    assertSame(generic, call(images, "getImageDescriptor", "never.registered"));
    // Registers a platform URL to a resource the bundle does not hold; looking it up gives the
    // generic descriptor instead of failing.
    call(images, "register", "missing.in.bundle", new URL("platform:/plugin/org.mule.tooling.images/images/none.png"));
    assertSame(generic, call(images, "getImageDescriptor", "missing.in.bundle"));

    Path icon = home.resolve("icon.png");
    // The icon is registered before its file exists, so the first lookup falls back to the generic
    // image.
    call(images, "register", "file.icon", icon.toUri().toURL());
    assertSame(generic, call(images, "getImageDescriptor", "file.icon"));
    // Once the file is in place, the same key yields a new descriptor, showing the earlier
    // fallback was not kept. The assertSame that follows shows that the found descriptor is kept.
    Files.copy(ROOT.resolve("050_tooling/images/palette/generic.png"), icon);
    Object fromFile = call(images, "getImageDescriptor", "file.icon");
    assertNotSame(generic, fromFile);
    assertSame(fromFile, call(images, "getImageDescriptor", "file.icon"));
  }

  /**
   * START_TRANSIENT starts the maven bundle without recording it as persistently started. The
   * registry then has to find the inspector that bundle provides and return the same instance on
   * the second call.
   */
  @Test
  void servicesRegistryFindsTheMavenBundlesInspectorAndKeepsIt() throws Exception {
    bundle("org.mule.tooling.maven").start(Bundle.START_TRANSIENT);
    Object registry = call(load("org.mule.tooling.osgi.services", "org.mule.tooling.osgi.services.ServicesRegistry"),
        "get");

    Object inspector = call(registry, "getMavenJarInspectorService");
    // Compared by class name, since the implementation class belongs to the maven bundle and is
    // not loaded here.
    assertEquals("org.mule.tooling.maven.inspector.MavenJarFileInspectorService", inspector.getClass().getName());
    assertSame(inspector, call(registry, "getMavenJarInspectorService"));
  }

  /**
   * A class is identified together with its loader. If the UI bundle and the utils bundle were
   * wired to different copies of the callback type, isAssignableFrom would be false, so this
   * checks they share one.
   */
  @Test
  void newProjectWizardsRunnableTakesTheUtilsCallbackAsItsGuavaCallback() throws Exception {
    Class<?> runnable = load(UI, "org.mule.tooling.ui.wizards.newproject.CreateNewMuleProjectRunnable");
    // Relies on the first constructor that getConstructors returns; index 3 is its fourth
    // parameter.
    Class<?> callback = runnable.getConstructors()[0].getParameterTypes()[3];

    assertTrue(callback.isAssignableFrom(load("org.mule.tooling.utils", "org.mule.tooling.utils.SyncFutureCallback")));
  }

  /**
   * Reads the things extension point of PLUGIN_XML into instances of the test bundle's Thing
   * class. Each report the reader makes is recorded as the method name plus its first argument.
   */
  @Test
  void extensionPointReaderReadsTheTestBundlesContribution() throws Exception {
    Class<?> reporterType = load("org.mule.tooling.utils", "org.mule.tooling.utils.extensionpoint.IFaultReporter");
    List<String> faults = new ArrayList<>();
    // The proxy forwards every interface method to the lambda and returns null, so the reporter
    // methods the reader calls must not return primitives.
    Object reporter = proxy(reporterType, (m, a) -> faults.add(m.getName() + " " + a[0]));
    Object reader = call(load("org.mule.tooling.utils", "org.mule.tooling.utils.extensionpoint.IExtensionPointReader"),
        "create", load(TEST_BUNDLE, "org.mule.tooling.it.contributions.Thing"));

    // PLUGIN_XML holds a named car with size 4 and two parts, an other element, and a thing with
    // size 1 but no name. readAll returns only the two thing elements, in contribution order.
    List<?> things = (List<?>) call(reader, "readAll", reporter);
    assertEquals(2, things.size(), "the <other> element is skipped");
    Object car = things.get(0);
    assertEquals("car", call(car, "getName"));
    assertEquals(4, call(car, "getSize"));
    assertEquals(List.of("wheel", "door"), names((List<?>) call(car, "getParts")));
    // The nameless thing is still returned, with a null name, while the reader reports
    // requiredAttributeMissing with name as its first argument, giving the single string below.
    assertNull(call(things.get(1), "getName"));
    assertEquals(List.of("requiredAttributeMissing name"), faults);
  }

  /**
   * The lookups in PLUGIN_XML take serverId as a regular expression. 3\.5\..* matches 3.5.1 and
   * 4\..* matches 4.4.0, while 3.6.0 matches neither and gets an empty list.
   */
  @Test
  void schemaLocationLookupMatchesTheContributionsOnTheServersId() throws Exception {
    assumeCoreStarts();
    Object manager = call(load(CORE, "org.mule.tooling.core.runtime.server.SchemaLocationLookupManager"), "instance");

    assertEquals(List.of("http://a/a.xsd"), locations(manager, "3.5.1"));
    assertEquals(List.of("http://b/b.xsd"), locations(manager, "4.4.0"));
    assertEquals(List.of(), locations(manager, "3.6.0"));
    // getAllNamespaces gathers the namespaces of every lookup regardless of server. The b
    // contribution declares no prefix, which shows up as nothing before the equals sign.
    Set<String> namespaces = ((Set<?>) call(manager, "getAllNamespaces")).stream()
        .map(n -> get(n, "getPrefix") + "=" + get(n, "getURI")).collect(Collectors.toSet());
    assertEquals(Set.of("a=http://a", "=http://b"), namespaces);
  }

  /**
   * The project is made as newMuleProject does, so this checks what that sequence leaves behind:
   * both natures, the Mule builder in the build spec and a pom.xml in the project.
   */
  @Test
  void newMuleProjectHasTheMuleNatureAndBuilder() throws Exception {
    assumeCoreStarts();
    Object project = call(newMuleProject("natured"), "getProject");

    assertEquals(true, call(project, "hasNature", "org.mule.tooling.core.muleStudioNature"));
    assertEquals(true, call(project, "hasNature", "org.eclipse.jdt.core.javanature"));
    // getBuildSpec returns an array of build commands; each is mapped to its builder name so a
    // failure prints readable names.
    List<Object> builders = Stream.of((Object[]) call(call(project, "getDescription"), "getBuildSpec"))
        .map(c -> get(c, "getBuilderName")).collect(Collectors.toList());
    assertTrue(builders.contains("org.mule.tooling.core.muleBuilder"), builders.toString());
    assertTrue(((Boolean) call(call(project, "getFile", "pom.xml"), "exists")));
  }

  /**
   * Drives the builder through a broken configuration, the mended one and then a broken pom. It
   * waits for each marker change, since the markers may be set after the build call returns.
   */
  @Test
  void buildMarksABrokenConfigurationAndABrokenPom() throws Exception {
    assumeCoreStarts();
    Object muleProject = newMuleProject("broken");
    Object project = call(muleProject, "getProject");
    Object config = call(load(CORE, "org.mule.tooling.core.utils.CoreUtils"), "createEmptyXmlConfiguration", muleProject);
    // The content of an empty configuration as createEmptyXmlConfiguration writes it; both edits
    // below start from this text.
    String empty = new String((byte[]) call(call(config, "getContents"), "readAllBytes"), StandardCharsets.UTF_8);

    // Inserting an unclosed <flow> before </mule> makes the XML malformed, which must leave
    // exactly one message-flow marker on the file.
    write(config, empty.replace("</mule>", "<flow name=\"f\"></mule>"));
    build(project);
    assertTrue(waitFor(() -> markers(config, MESSAGE_FLOW_MARKER).size() == 1), "no marker on the broken configuration");
    // Writing the original text back must remove that marker on the next build.
    write(config, empty);
    build(project);
    assertTrue(waitFor(() -> markers(config, MESSAGE_FLOW_MARKER).isEmpty()), "the mended configuration keeps its marker");

    Object pom = call(project, "getFile", "pom.xml");
    // modelVersion is never closed, so the pom does not parse. The failure message reads the
    // platform log only when it is needed.
    write(pom, "<project><modelVersion>4.0.0</project>");
    build(project);
    assertTrue(waitFor(() -> !markers(pom, INVALID_POM_MARKER).isEmpty()), () -> "no invalid pom marker: " + platformLog());
  }

  /**
   * Saving the region through the preference page's store must be what RegionUrlResolver reports.
   * STORE and COMBO_REGION_ID are read as static fields, so the test writes the same node and key
   * the page uses.
   */
  @Test
  void regionSavedInThePreferencesIsTheResolversRegion() throws Exception {
    assumeCoreStarts();
    Class<?> page = load(CORE, "org.mule.tooling.core.preferences.RegionPreferences");
    Object store = page.getField("STORE").get(null);
    call(store, "setValue", page.getField("COMBO_REGION_ID").get(null), "EU");
    call(store, "save");

    Object resolver = call(load(CORE, "org.mule.tooling.core.auth.RegionUrlResolver"), "getInstance");
    assertEquals("EU", call(call(resolver, "getPlatformRegion"), "getName"));
  }

  /**
   * Values written for app-1 must survive closeAll and be read back through a new factory, while
   * app-2 sees none of them.
   */
  @Test
  void toolingClientsMetadataCacheKeepsItsEntriesOnDiskAcrossARestart() throws Exception {
    assumeCoreStarts();
    // The client bundle is not in STARTED, so it is started here.
    bundle(CLIENT).start();
    Class<?> factory = load(CLIENT, "org.mule.tooling.client.metadata.ToolingMetadataCacheStorageFactory");
    Object storage = call(factory.getConstructor().newInstance(), "createStorage", "app-1");
    // put answers the previous value: null for a new key, then keys when the same key is written
    // again.
    assertNull(call(storage, "put", "flow/processors/0", "keys"));
    assertEquals("keys", call(storage, "put", "flow/processors/0", "other keys"));
    // closeAll is called on the class, not on an instance; a new factory must then read app-1 back
    // from disk.
    call(factory, "closeAll");

    Object reopened = call(factory.getConstructor().newInstance(), "createStorage", "app-1");
    assertEquals(Optional.of("other keys"), call(reopened, "get", "flow/processors/0"));
    assertEquals(Set.of("flow/processors/0"), call(reopened, "getAllKeys"));
    // The array is cast to Object so it is passed as the single String[] argument instead of being
    // spread as call's arguments. Removing a key that was never put must not fail.
    call(reopened, "remove", (Object) new String[] {"flow/processors/0", "never/put"});
    assertEquals(Optional.empty(), call(reopened, "get", "flow/processors/0"));
    // Another application id gets its own storage, so the same key is absent there.
    assertEquals(Optional.empty(), call(call(factory.getConstructor().newInstance(), "createStorage", "app-2"), "get",
        "flow/processors/0"));
  }

  /**
   * Builds a DataSenseInfo by hand and hands it to the agent's DataSense service through a proxy.
   * It has one component at main/processors/0 whose output has a String payload and a count
   * variable, the message done and one warning. The test then checks how resolveFlowPropagation
   * turns this into per-path results. No display is needed.
   */
  @Test
  void dataSensePropagationGivesEachComponentItsEventsAndTheNotifications() throws Exception {
    bundle(CLIENT).start();
    Class<?> location = load(CLIENT, "org.mule.tooling.client.api.component.location.Location");
    Object setPayload = call(call(location, "builderFromStringRepresentation", "main/processors/0"), "build");
    Class<?> types = load(CLIENT, "org.mule.metadata.api.builder.BaseTypeBuilder");
    Class<?> format = load(CLIENT, "org.mule.metadata.api.model.MetadataFormat");
    // The message type has a string payload built with the JAVA format; the event then adds the
    // same message type as the count variable.
    Object message = call(call(load(CLIENT, "org.mule.metadata.message.api.MessageMetadataTypeBuilder")
        .getConstructor().newInstance(), "payload", call(call(call(types, "create", format.getField("JAVA").get(null)),
        "stringType"), "build")), "build");
    Object event = call(call(call(load(CLIENT, "org.mule.metadata.message.api.MuleEventMetadataTypeBuilder")
        .getConstructor().newInstance(), "message", message), "addVariable", "count", message), "build");
    Object element = call(call(call(call(load(CLIENT, "org.mule.tooling.client.api.datasense.DataSenseElementInfo"),
        "newBuilder"), "withLocation", setPayload), "withOutput", event), "build");
    Object warning = call(load(CLIENT, "org.mule.tooling.client.api.datasense.DataSenseNotificationType"),
        "warningDataSenseNotificationType", "WARNING");
    // The first constructor that getConstructors returns is called with seven arguments: the
    // warning type, the i18n reason and nulls for the rest.
    Object notification = load(CLIENT, "org.mule.tooling.client.api.datasense.DataSenseNotification").getConstructors()[0]
        .newInstance(warning, null, null, null, i18n("Unknown variable 'count'"), null, null);
    Object info = call(call(call(call(call(load(CLIENT, "org.mule.tooling.client.api.datasense.DataSenseInfo"),
        "newBuilder"), "withComponentInfoByComponentPath", Map.of(setPayload, element)), "withMessages", List.of("done")),
        "withNotifications", List.of(notification)), "build");
    Class<?> serviceType = load(CLIENT, "org.mule.tooling.client.api.datasense.DataSenseService");
    // The proxy service answers resolveDataSense with the prepared info and every other method
    // with an empty Optional.
    Object service = Proxy.newProxyInstance(serviceType.getClassLoader(), new Class<?>[] {serviceType},
        (p, m, a) -> m.getName().equals("resolveDataSense") ? Optional.of(info) : Optional.empty());

    // The agent service wraps the proxy, given through its constructor that takes the service
    // type.
    Object dataSense = load(CLIENT, "org.mule.tooling.client.agent.impl.DefaultAgentDataSenseToolingService")
        .getConstructor(serviceType).newInstance(service);
    Object result = call(dataSense, "resolveFlowPropagation", "main");
    assertEquals(List.of("done"), call(result, "getMessages"));
    Map<?, ?> byPath = (Map<?, ?>) call(result, "getPropagationByComponentPath");
    // Results are keyed by ToolingComponentPath, so the location string is turned into one to look
    // up the component.
    Object path = call(load(CLIENT, "org.mule.tooling.client.ToolingComponentPath"), "from", "main/processors/0");
    Object output = call(byPath.get(path), "getOutputMetadataType");
    assertEquals("String", call(call(output, "getPayload"), "getKind"));
    assertEquals(List.of("count"), ((java.util.Collection<?>) call(call(output, "getVariables"), "getFields")).stream()
        .map(f -> get(f, "getKeyName")).collect(Collectors.toList()));
    // No input type was given for the component, so its input must be the shared UNKNOWN_EVENT
    // constant itself, checked with assertSame.
    Object missingInput = call(byPath.get(path), "getInputMetadataType");
    assertSame(load(CLIENT, "org.mule.tooling.client.metadata.MetadataEvent").getField("UNKNOWN_EVENT").get(null), missingInput);
    // The notification's reason and warning kind carry through to the result.
    Object reported = ((List<?>) call(result, "getNotifcations")).get(0);
    assertEquals("Unknown variable 'count'", call(reported, "getReason"));
    assertTrue((Boolean) call(reported, "isWarning"));
  }

  /**
   * The first public constructor is called with the text, 0 and an empty argument array.
   */
  private static Object i18n(String text) throws Exception {
    return load(CLIENT, "org.mule.tooling.client.api.datasense.I18nMessage").getConstructors()[0]
        .newInstance(text, 0, new Object[0]);
  }

  /**
   * Each container id maps to the simple class name of its initializer, or to null when none is
   * registered. A HashMap is used because Map.of refuses null values, so a missing initializer
   * shows in the comparison instead of throwing.
   */
  @Test
  void classpathContainerInitializersAreRegistered() throws Exception {
    assumeCoreStarts();
    Class<?> javaCore = load("org.eclipse.jdt.core", "org.eclipse.jdt.core.JavaCore");
    Map<String, String> initializers = new HashMap<>();
    for (String id : new String[] {"MULE_RUNTIME", "org.mule.tooling.MULE_PROJECT_LIB", "MULE_LIB",
        "org.mule.tooling.API_SPEC"}) {
      Object initializer = call(javaCore, "getClasspathContainerInitializer", id);
      initializers.put(id, initializer == null ? null : initializer.getClass().getSimpleName());
    }
    assertEquals(Map.of("MULE_RUNTIME", "MuleClasspathInitializer",
        "org.mule.tooling.MULE_PROJECT_LIB", "ProjectLibsClasspathContainerInitializer",
        "MULE_LIB", "ExternalContributionClasspathContainerInitializer",
        "org.mule.tooling.API_SPEC", "ApiSpecClasspathContainerInitializer"), initializers);
  }

  /**
   * Exports a project with one empty configuration. The archive must be named after the chosen
   * name with .zip in the output folder, hold the configuration, the descriptor, the pom and the
   * project's jar under META-INF, and include an export properties file naming the project.
   */
  @Test
  void exportPacksTheApplicationWithItsConfigurationDescriptorPomAndSources() throws Exception {
    assumeCoreStarts();
    Object muleProject = newMuleProject("exported");
    call(load(CORE, "org.mule.tooling.core.utils.CoreUtils"), "createEmptyXmlConfiguration", muleProject);
    Path out = Files.createDirectories(home.resolve("exports"));

    // export takes a progress monitor and returns the archive File it wrote.
    File archive = (File) call(exporter(muleProject, out.toString(), "app"), "export", monitor());

    assertEquals(out.resolve("app.zip").toFile(), archive);
    Set<String> entries;
    Properties exported = new Properties();
    try (ZipFile zip = new ZipFile(archive)) {
      entries = zip.stream().map(ZipEntry::getName).collect(Collectors.toSet());
      // The properties are read while the ZipFile is still open, since its entry streams depend on
      // it.
      exported.load(zip.getInputStream(zip.getEntry("META-INF/mule_export.properties")));
    }
    assertTrue(entries.containsAll(Set.of("exported.xml", "mule-artifact.json", "pom.xml", "META-INF/exported.jar")),
        entries::toString);
    assertEquals("exported", exported.getProperty("mule_exported_projects"));
  }

  /**
   * The exporter is built while the project is open and the project is closed before export.
   * Export must then fail with the build's CoreException inside its own InvocationTargetException.
   */
  @Test
  void exportOfAClosedProjectFailsWithTheBuildsError() throws Exception {
    assumeCoreStarts();
    Object muleProject = newMuleProject("closed");
    Object exporter = exporter(muleProject, home.toString(), "closed");
    // The cast passes one null monitor argument; an uncast null would reach the varargs as a null
    // array.
    call(call(muleProject, "getProject"), "close", (Object) null);

    InvocationTargetException failure =
        assertThrows(InvocationTargetException.class, () -> call(exporter, "export", monitor()));
    // There are two layers. The outer InvocationTargetException comes from the reflective call,
    // its cause is the one export throws, and that one's cause must be the CoreException.
    assertEquals(InvocationTargetException.class, failure.getCause().getClass(), "export's own error");
    // CoreException is loaded from the equinox.common bundle so isInstance compares against the
    // class the studio's bundles use.
    assertTrue(load("org.eclipse.equinox.common", "org.eclipse.core.runtime.CoreException")
        .isInstance(failure.getCause().getCause()), () -> failure.getCause().getCause().toString());
  }

  /**
   * Runs the export wizard's runnable with sources and light packaging on. The export package
   * manager contributed at priority 10 by PLUGIN_XML writes the project name and the four flags
   * into the output file, which the last assertion reads.
   */
  @Test
  void exportWizardsRunnableHandsTheChoicesToTheContributedManagerAndKeepsItsArchive() throws Exception {
    assumeCoreStarts();
    Object muleProject = newMuleProject("packaged");
    File out = home.resolve("packaged.jar").toFile();
    Object runnable = exportRunnable(muleProject, out, true, true);

    call(runnable, "run", monitor());

    // A successful run reports success and offers, as its result, the file it was given.
    assertEquals(true, call(runnable, "wasSuccessfulExport"));
    assertEquals(Optional.of(out), call(runnable, "getResultFile"));
    assertEquals("packaged sources=true lightweight=true linked=false onlySources=false", Files.readString(out.toPath()));
  }

  /**
   * The two runnables on the same project differ only in their output file. The first run must end
   * in an export error reported through the runnable's status, and the second in an
   * InterruptedException that run throws.
   */
  @Test
  void exportWizardsRunnableReportsTheBuildsErrorAndStopsOnAnInterruptedBuild() throws Exception {
    assumeCoreStarts();
    Object muleProject = newMuleProject("unpackaged");
    Object failing = exportRunnable(muleProject, home.resolve("failing.jar").toFile(), false, false);
    Object interrupted = exportRunnable(muleProject, home.resolve("interrupted.jar").toFile(), false, false);

    call(failing, "run", monitor());
    InvocationTargetException stop = assertThrows(InvocationTargetException.class, () -> call(interrupted, "run", monitor()));

    // After the failed run there is no result file, and the status result, compared by its string
    // form, is EXPORT_ERROR.
    assertEquals(false, call(failing, "wasSuccessfulExport"));
    assertEquals("EXPORT_ERROR", call(call(failing, "getExportStatus"), "getResult").toString());
    assertEquals(Optional.empty(), call(failing, "getResultFile"));
    assertEquals(InterruptedException.class, stop.getCause().getClass());
    assertEquals(false, call(interrupted, "wasSuccessfulExport"));
  }

  /**
   * Needs a display. Builds the runtime configuration component in a shell and loads the project,
   * then checks the chosen runtime, the enabled runtime combo and the default domain before
   * committing another runtime.
   */
  @Test
  void runtimePropertyPageShowsTheProjectsRuntimeAndDefaultDomainAndCommitsTheChosenRuntime() throws Exception {
    assumeCoreStarts();
    Object muleProject = newMuleProject("runtimes");
    Class<?> displayType = load(SWT, "org.eclipse.swt.widgets.Display");
    Object shell = load(SWT, "org.eclipse.swt.widgets.Shell").getConstructor(displayType)
        .newInstance(call(displayType, "getDefault"));
    try {
      Class<?> componentType = load(UI, "org.mule.tooling.ui.project.RuntimeConfigurationComponent");
      Object component = componentType.getConstructor(load(SWT, "org.eclipse.swt.widgets.Composite")).newInstance(shell);
      call(component, "createControl", shell);
      call(component, "loadDomainsInput", muleProject);
      call(component, "loadFromMuleProject", muleProject);
      // Controls are reached by position: the shell's first child holds the rows, row 1 is the
      // runtime combo, and the domain control is the second child of row 2. A layout change in the
      // component moves these indexes.
      Object[] rows = (Object[]) call(((Object[]) call(shell, "getChildren"))[0], "getChildren");
      Object runtimes = rows[1];
      Object domains = ((Object[]) call(rows[2], "getChildren"))[1];

      assertEquals(RUNTIME_ID, call(call(component, "getSelectedServer"), "getId"));
      assertEquals(true, call(runtimes, "isEnabled"), "an application on the default domain chooses its runtime");
      assertEquals("default", call(domains, "getText"));

      // Selects by the label of the second server in PLUGIN_XML; commit must then write that
      // server's id to the project.
      call(runtimes, "select", call(runtimes, "indexOf", "Other test runtime"));
      call(component, "commit");

      assertEquals(OTHER_RUNTIME_ID, call(muleProject, "getRuntimeId"));
    } finally {
      // The shell is disposed even when an assertion fails, and disposing it also disposes the
      // component's controls.
      call(shell, "dispose");
    }
  }

  /** The runnable as the export wizard makes it, with the linked projects left out and more than the sources. */
  private static Object exportRunnable(Object muleProject, File out, boolean attachSources, boolean lightPackage)
      throws Exception {
    // The constructor takes the project, the file and four booleans. The first two are the
    // caller's choices, the last two are false, and the export test's recorded line shows them as
    // sources, lightweight, linked and onlySources.
    return load(CORE, "org.mule.tooling.core.packageManager.MuleExportRunnable")
        .getConstructor(load(CORE, "org.mule.tooling.core.model.IMuleProject"), File.class, boolean.class,
            boolean.class, boolean.class, boolean.class)
        .newInstance(muleProject, out, attachSources, lightPackage, false, false);
  }

  /**
   * Reads a configuration through the project's cache twice and expects one object. It then
   * changes the file and waits until the cache hands out a different object.
   */
  @Test
  void theProjectsConfigurationCacheReadsAChangedConfigurationAgain() throws Exception {
    assumeCoreStarts();
    Object muleProject = newMuleProject("cached");
    Object config = call(load(CORE, "org.mule.tooling.core.utils.CoreUtils"), "createEmptyXmlConfiguration", muleProject);
    String empty = new String((byte[]) call(call(config, "getContents"), "readAllBytes"), StandardCharsets.UTF_8);
    Object cache = call(muleProject, "getConfigurationsCache");
    // The first read parses the file; the second must return the same object while the file is
    // unchanged.
    Object read = call(cache, "getConfiguration", config);
    assertNotNull(read);
    assertSame(read, call(cache, "getConfiguration", config), "an unchanged configuration is read once");

    write(config, empty.replace("</mule>", "<flow name=\"f\"/></mule>"));

    // The wait ends only when getConfigurations is non-null and getConfiguration returns an object
    // other than read, compared by identity. waitFor's 10-second limit bounds it.
    assertTrue(waitFor(() -> get(cache, "getConfigurations") != null && configuration(cache, config) != read),
        "the cache kept the configuration read before the change");
  }

  /**
   * Wraps checked reflection failures so the lookup can run inside a BooleanSupplier.
   */
  private static Object configuration(Object cache, Object file) {
    try {
      return call(cache, "getConfiguration", file);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** The exporter of the project alone (sources attached, linked projects left out), as the export wizard makes it. */
  private static Object exporter(Object muleProject, String outputPath, String name) throws Exception {
    // Uses the constructor that takes the project, output folder, archive name and two booleans.
    // As the export test shows, the archive is written as name.zip in the folder.
    return load(CORE, "org.mule.tooling.core.packageManager.ExportPackageManager")
        .getConstructor(load(CORE, "org.mule.tooling.core.model.IMuleProject"), String.class, String.class,
            boolean.class, boolean.class)
        .newInstance(muleProject, outputPath, name, true, false);
  }

  /**
   * Loaded from equinox.common so its class is the progress monitor type the studio's methods
   * accept; it reports no progress anywhere.
   */
  private static Object monitor() throws Exception {
    return load("org.eclipse.equinox.common", "org.eclipse.core.runtime.NullProgressMonitor").getConstructor()
        .newInstance();
  }

  /**
   * Needs a display. Points M2_REPO at the assembled repository and checks that the default server
   * is the runtime bundle's 4.6.0, with a tooling client built for its version through the
   * bootstrap. The variable is restored even if an assertion fails.
   */
  @Test
  void toolingClientOfTheDefaultRuntimeIsBuiltThroughTheBootstrap() throws Exception {
    assumeCoreStarts();
    // The studio's local repository, where assemble.py laid out the tooling client: bin/studio sets it through M2_REPO.
    Class<?> javaCore = load("org.eclipse.jdt.core", "org.eclipse.jdt.core.JavaCore");
    Object localRepository = call(javaCore, "getClasspathVariable", "M2_REPO");
    // The last argument is the progress monitor, null here; the value read just before is put back
    // in the finally block.
    call(javaCore, "setClasspathVariable", "M2_REPO", call(load("org.eclipse.equinox.common",
        "org.eclipse.core.runtime.Path"), "fromOSString", home.resolve("repository").toString()), null);
    try {
      Object server = call(load(CORE, "org.mule.tooling.core.utils.CoreUtils"), "getDefaultServer");
      assertEquals("org.mule.tooling.server.4.6.0", call(server, "getId"), "the runtime bundle's server is the default");

      Object client = call(call(load(CORE, "org.mule.tooling.core.tooling.ToolingClientHelper"), "getInstance"),
          "getOrCreateToolingRuntimeClientFor", call(server, "getVersionWithSuffix"));
      // The client's string form names its class loader's Mule and tooling versions; only that
      // prefix is compared.
      assertTrue(client.toString().startsWith(
          "ToolingRuntimeClient[ToolingClassLoader[muleVersion=4.6.0, toolingVersion=1.0.0-SNAPSHOT,"), client.toString());
    } finally {
      call(javaCore, "setClasspathVariable", "M2_REPO", localRepository, null);
    }
  }

  /**
   * Uses the same M2_REPO setup as the bootstrap test, and puts the project on the 4.6.0 server so
   * the helper asks that runtime's client.
   */
  @Test
  void theDataWeaveEngineHelperPreviewsAScriptWithASampleInputThroughTheToolingClient() throws Exception {
    assumeCoreStarts();
    // As the transform editor's preview job (not built) calls it: the helper of the engine helpers' extension point runs
    // the script with the sample payload on the tooling instance, through the client of the project's runtime.
    Class<?> javaCore = load("org.eclipse.jdt.core", "org.eclipse.jdt.core.JavaCore");
    Object localRepository = call(javaCore, "getClasspathVariable", "M2_REPO");
    call(javaCore, "setClasspathVariable", "M2_REPO", call(load("org.eclipse.equinox.common",
        "org.eclipse.core.runtime.Path"), "fromOSString", home.resolve("repository").toString()), null);
    try {
      // The two-argument newMuleProject puts the project on the runtime bundle's server instead of
      // the test bundle's.
      Object muleProject = newMuleProject("weave-preview", "org.mule.tooling.server.4.6.0");
      String script = "output application/json --- {total: payload.a + 1}";
      Object dataType = call(call(call(call(load(CORE, "org.mule.tooling.event.model.DataTypeModel"), "builder"),
          "withType", ""), "withMediaType", "application/json"), "build");
      // The sample payload is the JSON text {"a": 2} as UTF-8 bytes, typed application/json and
      // marked as not truncated.
      Object payload = call(call(call(call(call(load(CORE, "org.mule.tooling.event.model.TypedValueModel"), "builder"),
          "withContent", (Object) "{\"a\": 2}".getBytes(StandardCharsets.UTF_8)), "withDataType", dataType),
          "withTruncated", false), "build");
      Object request = call(call(call(load(CLIENT, "org.mule.tooling.client.ToolingDataWeaveExecutionRequest"),
          "newExecutionRequest"), "withScript", script), "withPayload", payload);
      // A CopyOnWriteArrayList takes the callback's records safely from any thread; each record is
      // the method name plus the second argument.
      List<String> results = new CopyOnWriteArrayList<>();
      Object callback = proxy(load("org.mule.tooling.weave.engine", "org.mule.tooling.weave.engine.output.IDFLEngineCallback"),
          (method, args) -> results.add(method.getName() + " " + args[1]));

      // executePreview takes the project, the callback, an empty Optional and the built request,
      // and returns the response whose errors are read below.
      Object response = call(load("org.mule.tooling.weave.engine", "org.mule.tooling.weave.engine.WeaveEngineHelperManager"),
          "executePreview", muleProject, callback, Optional.empty(), call(request, "build"));

      // The request reaches the tooling instance's runtime, whose stand-in evaluates the body after the header and refuses
      // the expression it does not know: its answer comes back through the client to the helper, which hands it to the
      // callback.
      List<?> messages = ((List<?>) get(response, "getErrors")).stream().map(error -> ((Optional<?>) get(error, "getMessage")).get())
          .collect(Collectors.toList());
      assertEquals(List.of("The runtime stand-in evaluates only null and binding names, not: {total: payload.a + 1}"), messages,
          () -> messages + " " + platformLog());
      // The callback must have been called exactly once, with onException and the response object
      // as its second argument.
      assertEquals(List.of("onException " + response), results);
    } finally {
      // the other jobs run without a tooling instance: it is stopped and its folder removed
      Object tooling = call(load(CLIENT, "org.mule.tooling.client.startup.ToolingManager"), "getInstance");
      // The instance folder is read before stopping, then walked and deleted deepest first, so
      // each folder is already empty when its own delete runs.
      Path instance = (Path) call(call(tooling, "getToolingInstance"), "getPath");
      call(tooling, "stop");
      try (Stream<Path> files = Files.walk(instance)) {
        files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
      }
      // M2_REPO is put back only when it had a value before the test.
      if (localRepository != null) {
        call(javaCore, "setClasspathVariable", "M2_REPO", localRepository, null);
      }
    }
  }

  @Test
  void theHl7FormatOfTheDataMapperListsItsShippedSchemaAndItsWizardPanelMakesMetadataFromIt() throws Exception {
    assumeCoreStarts();
    // As the DataMapper (a stand-in host) reaches it: the format registered on its formats extension point, its
    // versions read from the bundle's schema folder, its wizard panel from the format's factory.
    String dataMapper = "com.garletia.mule.datamapper.ui";
    // searchFormatById, called on the manager's default instance, must find the HL7 format. The
    // platform log is the message if it is absent.
    Object format = call(call(load(dataMapper, "com.garletia.mule.datamapper.ui.graph.MappingFormatManager"), "getDefault"),
        "searchFormatById", "HL7");
    assertNotNull(format, platformLog());
    Bundle hl7 = bundle("org.mule.tooling.datamapper.hl7");
    // The version provider is created directly from the hl7 bundle; it must list exactly version
    // 2.5, whose types are ADT.
    List<?> versions = (List<?>) call(hl7.loadClass("org.mule.tooling.datamapper.hl7.HL7VersionProvider")
        .getConstructor().newInstance(), "getVersions");
    assertEquals(List.of("2.5"), versions.stream().map(v -> get(v, "getLabel")).collect(Collectors.toList()));
    assertEquals(List.of("ADT"), names((List<?>) get(versions.get(0), "getTypes")));

    Class<?> displayType = load(SWT, "org.eclipse.swt.widgets.Display");
    Object shell = load(SWT, "org.eclipse.swt.widgets.Shell").getConstructor(displayType)
        .newInstance(call(displayType, "getDefault"));
    try {
      Class<?> accessor = load(dataMapper, "com.garletia.mule.datamapper.ui.wizard.IMetadataFactoryAccessor");
      Class<?> factory = load(dataMapper, "com.garletia.mule.datamapper.ui.graph.MetadataFactory");
      // The accessor proxy answers every interface method with a new MetadataFactory and Object's
      // methods with null.
      Object metadataFactories = Proxy.newProxyInstance(accessor.getClassLoader(), new Class<?>[] {accessor},
          (p, m, a) -> m.getDeclaringClass() == Object.class ? null : factory.getConstructor().newInstance());
      // The format factory's wizard panel is created in the shell with style 0, the accessor and
      // two nulls.
      Object panel = call(call(format, "getFactory"), "createWizardMetadataEditor", shell, 0, metadataFactories, null, null);
      // Each Combo on the panel gets its first item selected and event type 13 sent to its
      // listeners; after that the panel must report itself complete.
      for (Object control : (Object[]) call(panel, "getChildren")) {
        if (control.getClass().getSimpleName().equals("Combo")) {
          call(control, "select", 0);
          call(control, "notifyListeners", 13, null);
        }
      }
      assertEquals(true, call(panel, "isComplete"));
      // The null is cast to Object so one null argument is passed. The first metadata generated
      // must be ADT_A01, with its four segments in order.
      List<?> metadata = (List<?>) call(panel, "generateMetadata", (Object) null);
      assertEquals("ADT_A01", call(metadata.get(0), "getName"));
      assertEquals(List.of("MSH", "EVN", "PID", "PV1"), names((List<?>) call(metadata.get(0), "getFields")));
    } finally {
      call(shell, "dispose");
    }
  }

  /**
   * Turns the project's Maven support off and on through the two actions. It then runs a studio
   * goal through ProblemMarkerAware with a proxy runner: a non-zero exit code must leave one
   * marker on the project, and a zero exit code must clear it.
   */
  @Test
  void mavenSupportIsSwitchedOffAndOnAndAFailedStudioGoalMarksTheProject() throws Exception {
    assumeCoreStarts();
    String mavenUi = "org.mule.tooling.maven.ui";
    Object muleProject = newMuleProject("mavenized");
    Object decorator = call(load("org.mule.tooling.maven", "org.mule.tooling.maven.MavenMuleProjectDecorator"), "decorate",
        muleProject);
    // DisableMavenSupport is built with its constructor, while EnableMavenSupport comes from a
    // static get. Both must return true from checkedExecute, and the decorator must reflect each
    // change.
    Object disable = load(mavenUi, "org.mule.tooling.maven.ui.actions.DisableMavenSupport").getConstructor().newInstance();
    assertEquals(true, call(disable, "checkedExecute", muleProject, monitor()));
    assertEquals(false, call(decorator, "isMavenSupportEnabled"));
    assertEquals(true, call(call(load(mavenUi, "org.mule.tooling.maven.ui.actions.EnableMavenSupport"), "get"),
        "checkedExecute", muleProject, monitor()));
    assertEquals(true, call(decorator, "isMavenSupportEnabled"));

    Class<?> runnerType = load(mavenUi, "org.mule.tooling.maven.ui.actions.StudioGoalRunner");
    // A one-element array lets the proxy's lambda see the exit code changed later. The runner's
    // run answers with it, and every other method answers null.
    int[] exitCode = {1};
    Object runner = Proxy.newProxyInstance(runnerType.getClassLoader(), new Class<?>[] {runnerType},
        (p, m, a) -> m.getName().equals("run") ? exitCode[0] : null);
    Object markerAware = load(mavenUi, "org.mule.tooling.maven.ui.actions.ProblemMarkerAware")
        .getConstructor(runnerType).newInstance(runner);
    Object project = call(muleProject, "getProject");
    String marker = "org.mule.tooling.maven.studioGoalProblem";
    // ProblemMarkerAware passes on the runner's exit code, here 1.
    assertEquals(1, call(markerAware, "run", decorator, monitor()));
    assertEquals(1, markers(project, marker).size(), platformLog());
    // With exit code 0, the next run must remove the marker left by the failed one.
    exitCode[0] = 0;
    call(markerAware, "run", decorator, monitor());
    assertTrue(markers(project, marker).isEmpty());
  }

  /**
   * The deployment strategy for a new project must be the one the maven UI bundle contributes,
   * checked by class name.
   */
  @Test
  void projectsArePackagedWithTheContributedMavenStrategy() throws Exception {
    assumeCoreStarts();
    Object strategy = call(load(CORE, "org.mule.tooling.core.utils.CoreUtils"), "getDeploymentStrategy",
        newMuleProject("packagedWithMaven"));
    assertEquals("org.mule.tooling.maven.ui.launch.MavenDeploymentStrategy", strategy.getClass().getName());
  }

  /**
   * Runs the exchange deployer against an external Maven that is a shell script, so the arguments
   * the deployer passes can be read back without running Maven.
   */
  @Test
  void publishingToExchangeDeploysToTheOrganizationsFacadeWithTheSourcesItsRequestAttaches() throws Exception {
    assumeCoreStarts();
    String mavenUi = "org.mule.tooling.maven.ui";
    Path maven = Files.createDirectories(home.resolve("recording-maven/bin"));
    Path arguments = maven.resolve("arguments");
    // The script appends its arguments as one line to the arguments file; it needs /bin/sh and the
    // execute permission set below.
    Files.writeString(maven.resolve("mvn"), "#!/bin/sh\necho \"$@\" >> '" + arguments + "'\n");
    assertTrue(maven.resolve("mvn").toFile().setExecutable(true));
    Object store = call(call(load(mavenUi, mavenUi + ".MavenUIPlugin"), "getDefault"), "getPreferenceStore");
    // Embedded Maven is turned off and the Maven path points at the folder holding bin/mvn, so the
    // deployer runs the script. Both preferences are reset in the finally block.
    call(store, "setValue", "mule_core_plugin_preference_maven_embedded", false);
    call(store, "setValue", "mule_core_plugin_preference_maven_path", maven.getParent().toString());
    Object decorator = call(load("org.mule.tooling.maven", "org.mule.tooling.maven.MavenMuleProjectDecorator"), "decorate",
        newMuleProject("published"));
    // The organization has id org-1, which the deployment URL must contain as
    // /organizations/org-1/maven.
    Object organization = load(CORE, "org.mule.tooling.core.auth.Organization").getConstructor(String.class, String.class)
        .newInstance("org-1", "Root org");
    List<String> outcomes = new CopyOnWriteArrayList<>();
    // The result callback records the name of each method called, so a list holding only onSuccess
    // means the run succeeded and reported nothing else.
    Object callback = proxy(load(mavenUi, mavenUi + ".actions.ResultCallback"), (m, a) -> outcomes.add(m.getName()));
    // The first constructor is called with the decorator, the organization, an empty Optional and
    // the callback.
    Object deployer = load(mavenUi, mavenUi + ".actions.ExchangeMavenDeployer").getConstructors()[0]
        .newInstance(decorator, organization, Optional.empty(), callback);

    System.setProperty("JAVA_HOME", System.getProperty("java.home")); // the test's projects have no JRE of their own
    try {
      call(deployer, "run", monitor());
    } finally {
      System.clearProperty("JAVA_HOME");
      call(store, "setToDefault", "mule_core_plugin_preference_maven_embedded");
      call(store, "setToDefault", "mule_core_plugin_preference_maven_path");
    }
    assertEquals(List.of("onSuccess"), outcomes, platformLog());
    // The arguments file holds every line the script appended. The assertions look for the deploy
    // goal with the alternative repository and the sources flag.
    String deploy = Files.readString(arguments);
    assertTrue(deploy.contains("clean deploy -DaltDeploymentRepository=anypoint-exchange-v3::default::"), deploy);
    assertTrue(deploy.contains("/organizations/org-1/maven -DattachMuleSources=true"), deploy);
  }

  /**
   * Adds a DataWeave library dependency to the pom. The dependency manager of the project's
   * properties must then list exactly that library and allow snapshots.
   */
  @Test
  void theDataWeaveLibrariesOfThePomAreTheOnesItsPagesManagerLists() throws Exception {
    assumeCoreStarts();
    Object muleProject = newMuleProject("withDataWeaveLibrary");
    Object pom = call(call(muleProject, "getProject"), "getFile", "pom.xml");
    String content = new String(((java.io.InputStream) call(pom, "getContents")).readAllBytes(), StandardCharsets.UTF_8);
    // The dependency is inserted right after the first <dependencies> tag of the generated pom,
    // with classifier dw-library and a snapshot version.
    write(pom, content.replaceFirst("<dependencies>", "<dependencies><dependency><groupId>org.example</groupId>"
        + "<artifactId>dw-lib</artifactId><version>1.0.0-SNAPSHOT</version><classifier>dw-library</classifier></dependency>"));
    call(call(muleProject, "getMuleProjectModel"), "pomChanged"); // what the pom listener does on a change
    Object manager = load(UI, "org.mule.tooling.ui.properties.DataWeaveDependencyManager")
        .getConstructor(load(CORE, "org.mule.tooling.core.model.IMuleProject")).newInstance(muleProject);
    // getDependencies returns the libraries read from the pom after pomChanged.
    List<?> libraries = (List<?>) get(manager, "getDependencies");
    assertEquals(1, libraries.size(), platformLog());
    Object library = libraries.get(0);
    assertEquals("dw-lib", get(library, "getArtifactId"));
    assertEquals(true, get(manager, "supportSnapshots"));
  }

  /**
   * Runs the embedded Maven with mvn clean package on a new project holding one configuration and
   * one Java class, then opens the packaged jar and checks its entries.
   */
  @Test
  void theEmbeddedMavenPackagesAMuleProjectAsItsDeployableJarWithTheInstallsPlugins() throws Exception {
    assumeCoreStarts();
    Object muleProject = newMuleProject("packagedInStudio");
    Object project = call(muleProject, "getProject");
    newFile(project, "src/main/mule/packagedInStudio.xml", "<mule/>");
    // The Java source is written straight to the file system under the project's location, without
    // going through the workspace.
    Path sources = Files.createDirectories(Path.of((String) call(call(project, "getLocation"), "toOSString"), "src/main/java/demo"));
    Files.writeString(sources.resolve("Hello.java"), "package demo; public class Hello {}");
    // as bin/studio starts the studio: the install's maven folder is the embedded Maven's home
    System.setProperty("maven.home", home.resolve("maven").toString());
    try {
      String maven = "org.mule.tooling.maven";
      // Built with false, null and an empty string as its three constructor arguments.
      Object configuration = load(maven, "org.mule.tooling.maven.runner.DefaultMavenRunnerConfiguration")
          .getConstructor(boolean.class, String.class, String.class).newInstance(false, null, "");
      Object runner = call(call(load(maven, "org.mule.tooling.maven.runner.MavenRunnerBuilder"), "with", configuration), "build");
      // The callback collects the run's result, which must equal 0. The captured output is the
      // failure message, built only when needed.
      Object callback = load(maven, "org.mule.tooling.maven.runner.SyncGetResultCallback").getConstructor().newInstance();
      var out = new java.io.ByteArrayOutputStream();
      // The pom's workspace location is turned into a java.io.File for the runner.
      Object pom = call(call(call(project, "getFile", "pom.xml"), "getLocation"), "toFile");
      call(runner, "run", pom, call(load(maven, "org.mule.tooling.maven.cmdline.MavenCommandLine"), "fromString",
          "mvn clean package"), callback, out);
      assertEquals(0, call(callback, "getResult"), out::toString);
    } finally {
      System.clearProperty("maven.home");
    }
    // The jar name follows the coordinates that newMuleProject gives the pom,
    // com.mycompany:packagedInStudio:1.0.0-SNAPSHOT, plus mule-application. The same coordinates
    // give the pom path inside the jar.
    File jar = new File((File) call(call(project, "getLocation"), "toFile"), "target/packagedInStudio-1.0.0-SNAPSHOT-mule-application.jar");
    try (JarFile entries = new JarFile(jar)) {
      for (String entry : List.of("packagedInStudio.xml", "demo/Hello.class", "META-INF/mule-artifact/mule-artifact.json",
          "META-INF/maven/com.mycompany/packagedInStudio/pom.xml")) {
        assertNotNull(entries.getEntry(entry), entry);
      }
    }
  }

  /**
   * Registers the pom listener as the studio does at startup, then fires pom change events on the
   * maven event bus. An unparseable pom must get one marker even after two events, an ignored
   * project must keep it, and noticing the project again must clear it.
   */
  @Test
  void theStartupRegisteredPomListenerMarksAnUnparseablePomOnceAndClearsItUnlessTheProjectIsIgnored() throws Exception {
    assumeCoreStarts();
    String mavenUi = "org.mule.tooling.maven.ui";
    Object muleProject = newMuleProject("pomListened");
    Object project = call(muleProject, "getProject");
    // the project's Maven support is off: markers are refreshed all the same, the classpath is left alone
    call(load(mavenUi, "org.mule.tooling.maven.ui.actions.DisableMavenSupport").getConstructor().newInstance(),
        "checkedExecute", muleProject, monitor());
    Object pom = call(project, "getFile", "pom.xml");
    String goodPom = new String(((java.io.InputStream) call(pom, "getContents")).readAllBytes(), StandardCharsets.UTF_8);
    // The maven plugin's event bus, on which the startup class registers the listener.
    Object bus = call(load("org.mule.tooling.maven", "org.mule.tooling.maven.MavenPlugin"), "getEventBus");
    Class<?> event = load("org.mule.tooling.maven", "org.mule.tooling.maven.core.event.PomChangedEvent");
    Object listener = call(load(mavenUi, "org.mule.tooling.maven.ui.PomFileChangedListener"), "instance");
    // earlyStartup of the contributed startup class registers the listener. The finally block
    // unregisters it for the POM_CHANGED type, since the bus outlives the test.
    call(contribution("org.eclipse.ui.startup", "org.mule.tooling.maven.ui.EarlyMavenActivator"), "earlyStartup");
    try {
      write(pom, "<project><modelVersion>4.0.0</project>");
      // The second identical event must not add a second marker.
      call(bus, "fireEvent", call(event, "fileChanged", pom, project));
      call(bus, "fireEvent", call(event, "fileChanged", pom, project));
      assertEquals(1, unparseable(pom), platformLog());

      write(pom, goodPom);
      // While the project is ignored, the now valid pom is not read, so the marker stays.
      call(listener, "ignore", project);
      call(bus, "fireEvent", call(event, "fileChanged", pom, project));
      assertEquals(1, unparseable(pom), "an ignored project's pom is not looked at");
      call(listener, "notice", project);
      call(bus, "fireEvent", call(event, "fileChanged", pom, project));
      assertEquals(0, unparseable(pom));
    } finally {
      call(bus, "unRegisterListener", load("org.mule.tooling.maven", "org.mule.tooling.maven.core.event.MavenCoreEventTypes")
          .getField("POM_CHANGED").get(null), listener);
    }
  }

  /**
   * Counts generic problem markers, subtypes included, whose message attribute is exactly Pom file
   * is not parseable.
   */
  private static long unparseable(Object pom) {
    return markers(pom, "org.eclipse.core.resources.problemmarker").stream()
        .filter(m -> "Pom file is not parseable".equals(((Map<?, ?>) m).get("message"))).count();
  }

  /**
   * Each row names an extension point, the attribute holding the class, and the expected class.
   * The launch type must then report the maven UI bundle as the contributor of its run delegate.
   */
  @Test
  void theMavenLaunchTypeItsTabGroupAndShortcutsAreRegistered() throws Exception {
    assumeCoreStarts();
    String mavenUi = "org.mule.tooling.maven.ui";
    Object registry = call(load("org.eclipse.equinox.registry", "org.eclipse.core.runtime.RegistryFactory"), "getRegistry");
    // the delegate, the tab group and the shortcuts need the workbench's debug UI: their classes are named here
    String launch = "org.mule.tooling.maven.ui.launch.";
    for (String[] point : new String[][] {
        {"org.eclipse.debug.core.launchConfigurationTypes", "delegate", launch + "MuleWithMavenLaunchDelegate"},
        {"org.eclipse.debug.ui.launchConfigurationTabGroups", "class", launch + "MuleWithMavenLaunchTabGroup"},
        {"org.eclipse.debug.ui.launchShortcuts", "class", launch + "MuleWithMavenLaunchShortcut"},
        {"org.eclipse.debug.ui.launchShortcuts", "class", launch + "CustomMuleWithMavenLaunchShortcut"}}) {
      // call0 wraps reflection failures so the attribute lookup can run inside anyMatch; the
      // expected class name is the failure message.
      assertTrue(Stream.of((Object[]) call(registry, "getConfigurationElementsFor", point[0]))
          .anyMatch(e -> point[2].equals(call0(e, "getAttribute", point[1]))), point[2]);
    }
    // The launch type is looked up by id in the debug plugin's launch manager.
    Object type = call(call(call(load("org.eclipse.debug.core", "org.eclipse.debug.core.DebugPlugin"), "getDefault"),
        "getLaunchManager"), "getLaunchConfigurationType", "org.mule.tooling.maven.muleWithMavenLaunchType");
    // Set.of("run") is the mode set; the first delegate returned for it is taken.
    assertEquals(mavenUi, call(((Object[]) call(type, "getDelegates", Set.of("run")))[0], "getContributorName"));
  }

  /**
   * Finds the preference page with the core's page id, which the templates repository bundle must
   * contribute. It then checks that the defaults the core reads from its node are in place.
   */
  @Test
  void exchangePreferencesPageIsTheOneTheCoreOpensAndKeepsItsSettingsWhereTheCoreReadsThem() throws Exception {
    assumeCoreStarts();
    Class<?> core = load(CORE, "org.mule.tooling.exchange.preferences.ExchangePreferences");
    Object registry = call(load("org.eclipse.core.runtime", "org.eclipse.core.runtime.Platform"), "getExtensionRegistry");
    Object pageId = core.getField("PREFERENCE_PAGE_ID").get(null);
    Object page = null;
    for (Object element : (Object[]) call(registry, "getConfigurationElementsFor", "org.eclipse.ui.preferencePages")) {
      // Keeps the last element whose id equals the page id; any other element leaves page as it
      // was.
      page = pageId.equals(call(element, "getAttribute", "id")) ? element : page;
    }
    assertNotNull(page, "no preference page " + pageId);
    assertEquals("org.mule.tooling.templatesrepo", get(get(page, "getContributor"), "getName"));

    // the page's initializer gives the defaults of the node the core reads
    Object preferences = call(load("org.eclipse.core.runtime", "org.eclipse.core.runtime.Platform"), "getPreferencesService");
    // Looks up the URL key in the core's node with no default and no scope contexts.
    // String.valueOf turns a missing value into the text null, so the assertion fails with a
    // message instead of a NullPointerException.
    Object url = call(preferences, "getString", core.getField("NODE").get(null), core.getField("URL_ID").get(null), null, null);
    assertTrue(String.valueOf(url).contains("/exchange/"), String.valueOf(url));
    // includeSnapshots must read false from the same node.
    assertEquals(false, call(core, "includeSnapshots"));
  }

  /**
   * Each launch type must have exactly one delegate for run and one for debug, both contributed by
   * the runtime bundle, and its declared delegate class must come from that bundle.
   */
  @Test
  void runtimeLaunchTypesRunOnTheRuntimeBundlesDelegatesWithItsArgumentProviders() throws Exception {
    Object manager = call(call(load("org.eclipse.debug.core", "org.eclipse.debug.core.DebugPlugin"), "getDefault"),
        "getLaunchManager");
    for (String[] type : new String[][] {
        {"org.mule.tooling.runtime.muleServerLaunchType", "org.mule.tooling.runtime.launch.MuleRuntimeProcessLaunchDelegate"},
        {"org.mule.tooling.runtime.mulePolicyLaunchType", "org.mule.tooling.runtime.launch.MuleRuntimePolicyLaunchDelegate"}}) {
      // A null launch type means the type is not registered in the launch manager, and the message
      // names it.
      Object launchType = call(manager, "getLaunchConfigurationType", type[0]);
      assertNotNull(launchType, type[0]);
      for (String mode : new String[] {"run", "debug"}) {
        Object[] delegates = (Object[]) call(launchType, "getDelegates", Set.of(mode));
        assertEquals(1, delegates.length, type[0] + " " + mode);
        assertEquals(RUNTIME, call(delegates[0], "getContributorName"));
      }
      // the delegates are created by the launch dialog's workbench (they use the debug UI): here their class is checked
      Object element = Stream.of((Object[]) call(call(load("org.eclipse.equinox.registry",
          "org.eclipse.core.runtime.RegistryFactory"), "getRegistry"), "getConfigurationElementsFor",
          "org.eclipse.debug.core.launchConfigurationTypes")).filter(e -> type[0].equals(call0(e, "getAttribute", "id")))
          .findFirst().orElseThrow();
      assertEquals(type[1], call(element, "getAttribute", "delegate"));
      // FrameworkUtil.getBundle names the bundle whose loader defined the class, so the class must
      // be the runtime bundle's own, not one reached through another bundle.
      assertEquals(RUNTIME, FrameworkUtil.getBundle(load(RUNTIME, type[1])).getSymbolicName());
    }

    // the launch's VM arguments: the contributed cluster and proxy providers
    Object configuration = Proxy.newProxyInstance(load("org.eclipse.debug.core", "org.eclipse.debug.core.ILaunchConfiguration")
        .getClassLoader(), new Class<?>[] {load("org.eclipse.debug.core", "org.eclipse.debug.core.ILaunchConfiguration")},
        (p, m, a) -> m.getName().equals("hasAttribute") ? (Object) true : m.getName().equals("getAttribute") ? "node 1" : null);
    Class<?> launchType = load("org.eclipse.debug.core", "org.eclipse.debug.core.ILaunch");
    Object launch = Proxy.newProxyInstance(launchType.getClassLoader(), new Class<?>[] {launchType},
        (p, m, a) -> m.getName().equals("getLaunchConfiguration") ? configuration : null);
    StringBuffer arguments = new StringBuffer();
    // The system property is set only for the duration of the call and cleared afterwards, even if
    // the call fails.
    System.setProperty("socksProxyHost", "socks.invalid");
    try {
      call(call(load(RUNTIME, "org.mule.tooling.runtime.launch.MuleLaunchArgumentsProviderManager"), "getDefault"),
          "appendArguments", arguments, launch);
    } finally {
      System.clearProperty("socksProxyHost");
    }
    // The attribute node 1 comes out as the cluster id node_1, and the socks host is copied into
    // the arguments.
    assertTrue(arguments.toString().contains(" -Dmule.clusterId=node_1"), arguments.toString());
    assertTrue(arguments.toString().contains(" -DsocksProxyHost=socks.invalid"), arguments.toString());
  }

  /**
   * The builder extensions the core reads from its builder extension point must include the
   * runtime bundle's hot deploy provider.
   */
  @Test
  void runningApplicationsAreRedeployedByTheRuntimesBuilderExtension() throws Exception {
    assumeCoreStarts();
    Class<?> coreUtils = load(CORE, "org.mule.tooling.core.utils.CoreUtils");

    List<?> builders = (List<?>) call(coreUtils, "getExtensionPointObjects", "org.mule.tooling.core.builder",
        load(CORE, "org.mule.tooling.core.builder.MuleBuilderExtensionProvider"));
    assertTrue(builders.stream().anyMatch(b -> b.getClass().getName()
        .equals("org.mule.tooling.runtime.builder.HotDeployBuilderExtensionProvider")), builders.toString());
  }

  /**
   * Serves an agent on loopback with the JDK HTTP server and records each request as method, path
   * and Authorization header. It answers the applications list with one application, POST with
   * 201, the alive check with 401 unless the token is secret, and 200 otherwise.
   */
  @Test
  void agentClientsReachTheRuntimesAgentOnLoopbackWithItsToken() throws Exception {
    assumeCoreStarts();
    List<String> requests = new CopyOnWriteArrayList<>();
    // Port 0 lets the system choose a free port, read back after start.
    HttpServer agent = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    agent.createContext("/mule", exchange -> {
      String path = exchange.getRequestURI().getPath();
      requests.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("Authorization"));
      byte[] body = path.equals("/mule/applications")
          ? "[{\"name\":\"orders\",\"domain\":\"default\",\"state\":\"STARTED\"}]".getBytes(StandardCharsets.UTF_8)
          : new byte[0];
      int status = exchange.getRequestMethod().equals("POST") ? 201
          : path.equals("/mule/studio/runtime/alive") && !"secret".equals(exchange.getRequestHeaders().getFirst("Authorization"))
              ? 401 : 200;
      // A length of -1 tells the server there is no body; otherwise the body's length is declared
      // before it is written.
      exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    agent.start();
    int port = agent.getAddress().getPort();
    try {
      // the process launch's client (JAX-RS), built for the port and token of the runtime it started
      Object services = call(load(RUNTIME, "org.mule.tooling.runtime.service.MuleAgentServices"), "getInstance", port, "secret");
      assertEquals(true, call(services, "isAlive"));
      List<?> applications = (List<?>) call(services, "listApplications");
      assertEquals("[[Application Name: orders - Domain: default - State: STARTED]]", applications.toString());
      // The instance for the port is released before asking again with the token wrong, and that
      // second instance must not be taken for alive.
      call(load(RUNTIME, "org.mule.tooling.runtime.service.MuleAgentServices"), "release", port);
      assertEquals(false, call(call(load(RUNTIME, "org.mule.tooling.runtime.service.MuleAgentServices"), "getInstance", port,
          "wrong"), "isAlive"), "a runtime that refuses the token is not taken for alive");

      // the deploy client (Jersey 1) on the agent port of the studio's preferences
      Object store = call(call(load(UI, "org.mule.tooling.ui.MuleUIPlugin"), "getDefault"), "getPreferenceStore");
      // The deploy client finds the agent through this preference, not through a port given to it.
      call(store, "setValue", "new_launcher_agent_port", port);
      Object client = call(load(RUNTIME, "org.mule.tooling.runtime.service.MuleAgentServiceClient"), "getInstance");
      assertEquals(true, call(client, "deploy", "orders", home.resolve("orders.jar").toFile()));
      assertTrue(requests.contains("GET /mule/studio/runtime/alive secret"), requests.toString());
      assertTrue(requests.contains("GET /mule/applications secret"), requests.toString());
      // Only the POST's path prefix is checked.
      assertTrue(requests.stream().anyMatch(r -> r.startsWith("POST /mule/applications/orders")), requests.toString());
    } finally {
      agent.stop(0);
    }
  }

  /**
   * Saves a Mule run configuration that names the project among others, then renames the project
   * through the workspace's rename refactoring with all conditions checked. The configuration must
   * follow the new name and keep the other entry in place.
   */
  @Test
  void renamingAMuleProjectRenamesItInTheRunConfigurationsThatLaunchIt() throws Exception {
    assumeCoreStarts();
    Object project = call(newMuleProject("launched"), "getProject");
    Object manager = call(call(load("org.eclipse.debug.core", "org.eclipse.debug.core.DebugPlugin"), "getDefault"),
        "getLaunchManager");
    // newInstance with a null container makes a local working copy named launched; doSave stores
    // it.
    Object copy = call(call(manager, "getLaunchConfigurationType", "org.mule.tooling.runtime.muleServerLaunchType"),
        "newInstance", null, "launched");
    // The list names another project first, so the rename must keep that entry and replace only
    // launched.
    call(copy, "setAttribute", "mule-project-names", List.of("other", "launched"));
    call(copy, "doSave");

    // the workspace's project rename, as the rename dialog runs it, with the participants it finds
    String ltk = "org.eclipse.ltk.core.refactoring";
    Object descriptor = call(call(load(ltk, "org.eclipse.ltk.core.refactoring.RefactoringCore"),
        "getRefactoringContribution", "org.eclipse.ltk.core.refactoring.rename.resource"), "createDescriptor");
    call(descriptor, "setResourcePath", call(project, "getFullPath"));
    call(descriptor, "setNewName", "relaunched");
    // createRefactoring fills the status it is given; a fresh RefactoringStatus is passed and not
    // read afterwards.
    Object refactoring = call(descriptor, "createRefactoring", load(ltk, "org.eclipse.ltk.core.refactoring.RefactoringStatus")
        .getConstructor().newInstance());
    Class<?> check = load(ltk, "org.eclipse.ltk.core.refactoring.CheckConditionsOperation");
    Object operation = load(ltk, "org.eclipse.ltk.core.refactoring.PerformRefactoringOperation")
        .getConstructor(load(ltk, "org.eclipse.ltk.core.refactoring.Refactoring"), int.class)
        .newInstance(refactoring, check.getField("ALL_CONDITIONS").get(null));
    // run checks all conditions and then performs the refactoring, as the rename dialog would.
    call(operation, "run", monitor());

    Object[] configurations = (Object[]) call(manager, "getLaunchConfigurations");
    // The renamed configuration is found by name. If none has the new name, the error lists the
    // names of all configurations.
    Object renamed = Stream.of(configurations).filter(c -> "relaunched".equals(get(c, "getName"))).findFirst()
        .orElseThrow(() -> new AssertionError("no run configuration renamed: " + names(List.of(configurations))));
    // List.of() is the default returned only when the attribute is absent.
    assertEquals(List.of("other", "relaunched"), call(renamed, "getAttribute", "mule-project-names", List.of()));
  }

  /**
   * Fires a project-launch event on the runtime plugin's bus. The runtime UI's listener must then
   * start a state manager for the launched server.
   */
  @Test
  void aLaunchOfProjectsStartsTheStateManagerOfItsRuntimeThroughTheRuntimeUisListener() throws Exception {
    assumeCoreStarts();
    bundle("org.mule.tooling.runtime.ui").start(); // its activator registers the launch listener
    Object server = call(call(load(CORE, "org.mule.tooling.core.MuleCorePlugin"), "getServerManager"),
        "getServerDefinition", RUNTIME_ID);
    Object plugin = call(load(RUNTIME, "org.mule.tooling.runtime.MuleRuntimePlugin"), "getDefault");
    Object states = call(plugin, "getMuleServersStateManager");
    assertEquals(false, call(states, "hasStateManager", server));

    // the launch as the process launch saves it: the agent's port and token of the runtime it started
    Class<?> configurationType = load("org.eclipse.debug.core", "org.eclipse.debug.core.ILaunchConfiguration");
    // The configuration proxy gives 9 for mule-agent-port and token for every other attribute.
    Object configuration = Proxy.newProxyInstance(configurationType.getClassLoader(), new Class<?>[] {configurationType},
        (p, m, a) -> m.getName().equals("getAttribute") ? ("mule-agent-port".equals(a[0]) ? "9" : "token") : null);
    Class<?> launchType = load("org.eclipse.debug.core", "org.eclipse.debug.core.ILaunch");
    Object launch = Proxy.newProxyInstance(launchType.getClassLoader(), new Class<?>[] {launchType},
        (p, m, a) -> m.getName().equals("getLaunchConfiguration") ? configuration : null);
    Object eventType = load(RUNTIME, "org.mule.tooling.runtime.events.MuleRuntimeEventTypes")
        .getField("ON_MULE_PROJECT_LAUNCH").get(null);
    Class<?> eventInterface = load("org.mule.tooling.utils", "org.mule.tooling.utils.eventbus.IEvent");
    // The event proxy reports its type. When the bus dispatches it to a listener, it calls that
    // listener's muleProjectsLaunched with the launch, the server and an empty project list.
    Object event = Proxy.newProxyInstance(eventInterface.getClassLoader(), new Class<?>[] {eventInterface}, (p, m, a) -> {
      if (m.getName().equals("getAssociatedType")) {
        return eventType;
      }
      if (m.getName().equals("dispatch")) {
        call(a[0], "muleProjectsLaunched", launch, server, List.of());
      }
      return null;
    });
    call(call(plugin, "getEventBus"), "fireEvent", event);
    // The result is read first, and a started manager is stopped before the assertion, so nothing
    // keeps running whether or not the check passes.
    boolean started = (Boolean) call(states, "hasStateManager", server);
    if (started) {
      call(states, "stopApplicationsStateManager", server);
    }
    assertTrue(started, platformLog());
  }

  /**
   * Collects the class attribute of each element that the runtime UI bundle contributes to six
   * extension points, keyed by class so a class contributed twice counts once. There must be 14
   * classes, each present as a .class entry in the runtime UI bundle or, outside its package, in
   * the UI bundle.
   */
  @Test
  void runtimeUiContributesTheLaunchDialogsShortcutsViewAndHandlerOfItsClasses() throws Exception {
    Object registry = call(load("org.eclipse.equinox.registry", "org.eclipse.core.runtime.RegistryFactory"), "getRegistry");
    Map<String, String> classes = new HashMap<>();
    for (String point : new String[] {"org.eclipse.debug.ui.launchConfigurationTabGroups",
        "org.eclipse.debug.ui.launchShortcuts", "org.eclipse.ui.views", "org.eclipse.ui.handlers",
        "org.mule.tooling.ui.launchconfigpart", "org.mule.tooling.runtime.ui.launchTabs"}) {
      for (Object element : (Object[]) call(registry, "getConfigurationElementsFor", point)) {
        if ("org.mule.tooling.runtime.ui".equals(get(get(element, "getContributor"), "getName"))) {
          classes.put((String) call(element, "getAttribute", "class"), point);
        }
      }
    }
    assertEquals(14, classes.size(), classes.toString());
    for (String type : classes.keySet()) {
      String bundle = type.startsWith("org.mule.tooling.runtime.ui") ? "org.mule.tooling.runtime.ui" : UI;
      // getEntry looks into the bundle's own content only, without loading the class or anything
      // it needs.
      assertNotNull(bundle(bundle).getEntry(type.replace('.', '/') + ".class"), type);
    }
  }

  /**
   * INSTANCE is a static field of the handler manager. The test-java contribution and its Open
   * class action name come from PLUGIN_XML.
   */
  @Test
  void goToImplementationFindsTheContributedHandlerByElementType() throws Exception {
    Object manager = load(MESSAGE_FLOW, "org.mule.tooling.messageflow.util.GoToImplementationHandlerManager")
        .getField("INSTANCE").get(null);

    assertEquals(true, call(manager, "hasHandler", "test-java"));
    assertEquals("Open class", call(manager, "getActionName", "test-java"));
    assertEquals("org.mule.tooling.messageflow.handler.GoToJavaClassHandler",
        call(manager, "getHandler", "test-java").getClass().getName());
    assertEquals(false, call(manager, "hasHandler", "unknown"));
    // Asking for an unknown type's action name throws. The reflective call wraps that exception,
    // so its message is read from the cause.
    InvocationTargetException unknown =
        assertThrows(InvocationTargetException.class, () -> call(manager, "getActionName", "unknown"));
    assertEquals("There is no \"go to implementation\" contribution for the given type.",
        unknown.getCause().getMessage());
  }

  /**
   * Creates a configuration, another XML file and a properties file next to the pom, then sorts
   * the four with the explorer's comparator.
   */
  @Test
  void explorerOrdersPropertiesThenConfigurationsThenOtherFilesThenThePom() throws Exception {
    assumeCoreStarts();
    Object project = call(newMuleProject("ordered"), "getProject");
    // The root element in the mule core namespace makes flows.xml a configuration, while beans.xml
    // stays an ordinary XML file.
    Object config = newFile(project, "flows.xml", "<mule xmlns=\"http://www.mulesoft.org/schema/mule/core\"/>");
    Object other = newFile(project, "beans.xml", "<beans/>");
    Object properties = newFile(project, "app.properties", "a=b");
    Object comparator = load(MESSAGE_FLOW, "org.mule.tooling.messageflow.explorer.MuleExplorerComparator")
        .getConstructor().newInstance();

    // The files start in an order unlike the expected one, so the sort has to move them.
    List<Object> files = new ArrayList<>(List.of(call(project, "getFile", "pom.xml"), other, config, properties));
    // get2 wraps reflection failures so compare can run inside the sort's lambda; its Integer
    // result is unboxed.
    files.sort((a, b) -> (Integer) get2(comparator, "compare", a, b));
    assertEquals(List.of("app.properties", "flows.xml", "beans.xml", "pom.xml"), names(files));
  }

  /**
   * The label decorator is created from its decorators contribution. Decorating the pom must add
   * only the suffix of the project's runtime label, Test runtime from PLUGIN_XML.
   */
  @Test
  void explorerDecoratorShowsTheRuntimeBesideTheApplicationsPom() throws Exception {
    assumeCoreStarts();
    Object pom = call(call(newMuleProject("decorated"), "getProject"), "getFile", "pom.xml");
    Object decorator = contribution("org.eclipse.ui.decorators",
        "org.mule.tooling.messageflow.explorer.MuleExplorerLabelDecorator");
    List<Object> suffixes = new ArrayList<>();
    Object decoration = proxy(load("org.eclipse.jface", "org.eclipse.jface.viewers.IDecoration"),
        (m, a) -> suffixes.add(m.getName() + " " + a[0]));

    call(decorator, "decorate", pom, decoration);
    // Each record is the method name, a space and then the suffix, which itself begins with a
    // space.
    assertEquals(List.of("addSuffix  [Test runtime]"), suffixes);
  }

  /**
   * A policy file copy sits in the project. The XmlStorage holds its content, the original path
   * /policies/rate.xml, and the copy's full path as its temporary path.
   */
  @Test
  void configurationEditorOnAPolicyCopyIsReusedForTheFileOfItsTemporaryPath() throws Exception {
    assumeCoreStarts();
    Object copy = newFile(call(newMuleProject("policy"), "getProject"), "rate.xml", "<mule/>");
    Class<?> path = load("org.eclipse.equinox.common", "org.eclipse.core.runtime.IPath");
    Object original = load("org.eclipse.equinox.common", "org.eclipse.core.runtime.Path")
        .getConstructor(String.class).newInstance("/policies/rate.xml");
    Class<?> storageType = load(RUNTIME, "org.mule.tooling.runtime.launch.XmlStorage");
    Object storage = storageType.getConstructor(String.class, path, path).newInstance("<mule/>", original,
        call(copy, "getFullPath"));
    Object input = load(RUNTIME, "org.mule.tooling.runtime.launch.XmlInput")
        .getConstructor(load("org.eclipse.core.resources", "org.eclipse.core.resources.IStorage"), String.class)
        .newInstance(storage, "rate.xml");
    Class<?> reference = load("org.eclipse.ui.workbench", "org.eclipse.ui.IEditorReference");
    // An editor reference proxy whose editor input is the storage input. The strategy must match
    // it against a file input on the copy.
    Object openEditor = Proxy.newProxyInstance(reference.getClassLoader(), new Class<?>[] {reference},
        (p, m, a) -> m.getName().equals("getEditorInput") ? input : null);
    Class<?> fileInput = load("org.eclipse.ui.ide", "org.eclipse.ui.part.FileEditorInput");
    Object strategy = load(MESSAGE_FLOW, "org.mule.tooling.messageflow.MultiPageMessageFlowEditorMatchingStrategy")
        .getConstructor().newInstance();

    assertEquals(true, call(strategy, "matches", openEditor,
        fileInput.getConstructor(load(RESOURCES, "org.eclipse.core.resources.IFile")).newInstance(copy)));
  }

  /**
   * Writes a jar with one configuration and a memento naming the jar, the entry and the project.
   * The element factory must restore an input on that project, save the same jar and entry back,
   * and return null for a memento that names only the jar.
   */
  @Test
  void elementFactoryRestoresAConfigurationFromItsJar() throws Exception {
    assumeCoreStarts();
    Object project = call(newMuleProject("restored"), "getProject");
    Path jar = home.resolve("external.jar");
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
      add(out, "external.xml", "<mule/>".getBytes(StandardCharsets.UTF_8));
    }
    Class<?> xmlMemento = load("org.eclipse.ui.workbench", "org.eclipse.ui.XMLMemento");
    Object memento = call(xmlMemento, "createWriteRoot", "editor");
    call(memento, "putString", "jarPath", jar.toString());
    call(memento, "putString", "confName", "external.xml");
    call(memento, "putString", "project", "restored");
    Object factory = contribution("org.eclipse.ui.elementFactories",
        "org.mule.tooling.messageflow.editor.InMemoryConfigurationFileEditorInputFactory");

    Object input = call(factory, "createElement", memento);
    assertEquals("external.xml", call(input, "getName"));
    // The restored input's file must belong to the project named in the memento.
    assertEquals(project, call(call(input, "getFile"), "getProject"));
    Object saved = call(xmlMemento, "createWriteRoot", "editor");
    call(input, "saveState", saved);
    assertEquals(jar.toString(), call(saved, "getString", "jarPath"));
    assertEquals(call(memento, "getString", "confName"), call(saved, "getString", "confName"));
    Object incomplete = call(xmlMemento, "createWriteRoot", "editor");
    call(incomplete, "putString", "jarPath", jar.toString());
    assertNull(call(factory, "createElement", incomplete), "an incomplete memento restores nothing");
  }

  /** A new instance of the class that the message-flow bundle contributes to the extension point. */
  @Test
  void muleConfigurationIsBoundToTheMultiPageConfigurationEditor() throws Exception {
    // Finds the content type the platform gives a mule root element in demo.xml, then the editors
    // with a contentTypeBinding child naming that type. Exactly one editor must be bound, and its
    // class must load from the message-flow bundle.
    Object types = call(load("org.eclipse.core.runtime", "org.eclipse.core.runtime.Platform"), "getContentTypeManager");
    Object type = call(types, "findContentTypeFor", new ByteArrayInputStream(
        "<mule xmlns=\"http://www.garletia.org/schema/mule/core\"/>".getBytes(StandardCharsets.UTF_8)), "demo.xml");
    Object registry = call(load("org.eclipse.equinox.registry", "org.eclipse.core.runtime.RegistryFactory"), "getRegistry");
    List<String> editors = new ArrayList<>();
    for (Object editor : (Object[]) call(registry, "getConfigurationElementsFor", "org.eclipse.ui.editors")) {
      // Only children named contentTypeBinding are scanned.
      for (Object binding : (Object[]) call(editor, "getChildren", "contentTypeBinding")) {
        // The type's id is fetched for each binding and compared with the binding's contentTypeId
        // attribute.
        if (call(type, "getId").equals(attribute(binding, "contentTypeId"))) {
          editors.add(attribute(editor, "class"));
        }
      }
    }

    assertEquals(List.of("org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor"), editors);
    // the editor's bundle resolves with what it requires (the metadata bundle among them), so its class loads
    assertNotNull(load(MESSAGE_FLOW, editors.get(0)));
  }

  @Test
  void configurationXmlPageIsTheFragmentsMuleEditor() throws Exception {
    Object registry = call(load("org.eclipse.equinox.registry", "org.eclipse.core.runtime.RegistryFactory"), "getRegistry");
    // Exactly one element must be contributed to the xmlEditor point.
    Object[] editors = (Object[]) call(registry, "getConfigurationElementsFor", "org.mule.tooling.messageflow.xmlEditor");

    assertEquals(1, editors.length);
    // the configuration editor loads it by name through its own class loader, which holds its fragment's classes
    Class<?> editor = load(MESSAGE_FLOW, attribute(editors[0], "class"));
    // getDeclaredConstructor throws if the class lacks a constructor taking the multi-page editor,
    // so the assertion is reached only when one exists.
    assertNotNull(editor.getDeclaredConstructor(load(MESSAGE_FLOW, "org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor")));
  }

  /**
   * Returns a new instance, made by the registry, for the first element of the point whose class
   * attribute equals type. createExecutableExtension loads the class through the contributing
   * bundle.
   */
  private static Object contribution(String point, String type) throws Exception {
    Object registry = call(load("org.eclipse.equinox.registry", "org.eclipse.core.runtime.RegistryFactory"), "getRegistry");
    for (Object element : (Object[]) call(registry, "getConfigurationElementsFor", point)) {
      if (type.equals(call(element, "getAttribute", "class"))) {
        return call(element, "createExecutableExtension", "class");
      }
    }
    throw new IllegalStateException("no contribution of " + type + " to " + point);
  }

  private static Object newFile(Object project, String name, String content) throws Exception {
    Object file = call(project, "getFile", name);
    // Creates the file with force true and no monitor. An existing file of that name makes create
    // fail, so each name must be new in its project.
    call(file, "create", new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
    return file;
  }

  /**
   * Wraps reflection failures in an unchecked exception so a two-argument call can run inside a
   * lambda.
   */
  private static Object get2(Object target, String method, Object a, Object b) {
    try {
      return call(target, method, a, b);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Prepares a tooling runtime folder with a log, another runtime folder without one, and a
   * workspace log. It then runs the log collector with no tooling instance and checks what it
   * copies and reports.
   */
  @Test
  void logsCollectorCopiesTheToolingInstancesAndWorkspaceLogAndReportsWhatItCannotCopy() throws Exception {
    assumeCoreStarts();
    bundle(CLIENT).start();
    // getDataFile names a path in the client bundle's data area. .runtimes is created there with
    // tooling-4.6.0/logs/mule.log and an empty other/logs.
    File runtimes = bundle(CLIENT).getDataFile(".runtimes");
    Files.createDirectories(runtimes.toPath().resolve("tooling-4.6.0/logs")).resolve("mule.log").toFile().createNewFile();
    Files.createDirectories(runtimes.toPath().resolve("other/logs"));
    Path workspaceLog = home.resolve("workspace/.metadata/.log");
    // The log is created empty only when the platform has not written one, so an existing log is
    // kept.
    if (!Files.exists(workspaceLog)) {
      Files.writeString(workspaceLog, "");
    }
    // no tooling instance is started here: the first attempt is already past the retries
    Object store = call(call(load(CLIENT, "org.mule.tooling.client.Activator"), "getInstance"), "getPreferenceStore");
    // With 0 retries the collector's attempt to reach a running instance gives up at once. The
    // preference and the retry counter are both reset in the finally block.
    call(store, "setValue", "toolingClient.maxRetries", 0);
    Path out = Files.createDirectories(home.resolve("collected"));
    try {
      Object collector = load("org.mule.tooling.troubleshooting.collectors",
          "org.mule.tooling.troubleshooting.collectors.CollectorLogs").getConstructor().newInstance();
      // collect writes into the output folder and returns the errors it met instead of throwing.
      List<?> errors = (List<?>) call(collector, "collect", out.toFile());

      // the runtimes of the test platform have no logs folder: each is reported, the other logs are still copied
      assertFalse(errors.isEmpty());
      // Each message is cut after its first ] that is followed by a space, so [Runtime logs error]
      // followed by any detail becomes [Runtime logs error].
      assertEquals(Set.of("[Runtime logs error]"), errors.stream().map(e -> ((String) get(e, "getMessage"))
          .replaceFirst("\\] .*", "]")).collect(Collectors.toSet()));
      assertEquals("Tooling - Runtime - Workspace logs", get(errors.get(0), "getCollectorName"));
      assertTrue(Files.exists(out.resolve("workspace-logs/workspace.log")));
      assertTrue(Files.exists(out.resolve("tooling-logs/tooling-4.6.0/mule.log")));
      // The runtime folder whose logs folder is empty must not appear among the copied logs.
      assertTrue(Files.notExists(out.resolve("tooling-logs/other")));
      // With no running instance, the status file holds a header line and NO RUNNING INSTANCE.
      assertEquals(List.of("Running instance:", "NO RUNNING INSTANCE"),
          Files.readAllLines(out.resolve("tooling-logs/instance-status.log")));
    } finally {
      call(store, "setToDefault", "toolingClient.maxRetries");
      // restartRetryCounter resets the tooling manager's retry count used up by this run.
      call(call(load(CLIENT, "org.mule.tooling.client.startup.ToolingManager"), "getInstance"), "restartRetryCounter");
    }
  }

  /**
   * A Mule application on the test bundle's runtime, made as the new project wizard makes it: a Java project, its pom,
   * the Mule nature, the Mule project and its classpath.
   */
  private static Object newMuleProject(String name) throws Exception {
    // Delegates with RUNTIME_ID, the first server of PLUGIN_XML.
    return newMuleProject(name, RUNTIME_ID);
  }

  /**
   * The steps run in order. The project is created and opened, given the Java nature and made a
   * Java project, and the server is looked up. Then the pom is written with com.mycompany, the
   * name and 1.0.0-SNAPSHOT, the Mule nature added, the Mule project created from initialization
   * data naming the runtime, and its classpath configured for the server.
   */
  private static Object newMuleProject(String name, String runtimeId) throws Exception {
    Object root = call(call(load(RESOURCES, "org.eclipse.core.resources.ResourcesPlugin"), "getWorkspace"), "getRoot");
    Object project = call(root, "getProject", name);
    // Null is cast to Object so one null monitor argument is passed.
    call(project, "create", (Object) null);
    call(project, "open", (Object) null);
    Object description = call(project, "getDescription");
    call(description, "setNatureIds", (Object) new String[] {"org.eclipse.jdt.core.javanature"});
    call(project, "setDescription", description, null);
    Object javaProject = call(load("org.eclipse.jdt.core", "org.eclipse.jdt.core.JavaCore"), "create", project);

    Object server = call(call(load(CORE, "org.mule.tooling.core.MuleCorePlugin"), "getServerManager"),
        "getServerDefinition", runtimeId);
    // A missing server means the runtime's contribution did not load; the platform log is the
    // message.
    assertNotNull(server, () -> "the test bundle's runtime is not loaded: " + platformLog());
    Object application = load(CORE, "org.mule.tooling.core.model.MuleProjectKind").getField("APPLICATION").get(null);
    Object gav = call(load(CORE, "org.mule.tooling.core.m2.MavenModelHelper"), "mavenDependency",
        (Object) new String[] {"com.mycompany", name, "1.0.0-SNAPSHOT"});
    call(load(CORE, "org.mule.tooling.core.m2.MavenResourceUtils"), "createPomFile", application, javaProject, server, gav);
    Class<?> runtime = load(CORE, "org.mule.tooling.core.MuleRuntime");
    call(runtime, "addMuleNature", project);
    Object data = call(load(CORE, "org.mule.tooling.core.impl.model.DefaultInitializationData"), "create");
    // The setters are chained, each call made on the value the previous one returned.
    call(call(call(data, "setName", name), "setDescription", ""), "setRuntimeId", runtimeId);
    Object muleProject = call(runtime, "createMuleProject", javaProject, data);
    call(runtime, "configureMuleProjectClasspath", muleProject, server);
    return muleProject;
  }

  /**
   * Waits for the runtime's featured modules to load, then builds the palette for the project and
   * checks its group order and the categories of its first group.
   */
  @Test
  void thePalettesModulesListOfAProjectIsAddModulesFavoritesAndCoreBeforeItsModules() throws Exception {
    assumeCoreStarts();
    Object muleProject = newMuleProject("palette");
    Object tracker = call(load(CORE, "org.mule.tooling.core.module.FeaturedModulesTracker"), "instance");
    // isLoaded is polled for up to waitFor's 10 seconds; reflection failures are rethrown
    // unchecked from the lambda.
    assertTrue(waitFor(() -> {
      try {
        return (Boolean) call(tracker, "isLoaded", RUNTIME_ID);
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }), "the featured modules never loaded");
    List<?> groups = (List<?>) call(load(PALETTE, "org.mule.tooling.ui.internal.palette.core.PaletteContentFactory"),
        "createFrom", muleProject, false);
    assertEquals(List.of("org.mule.tooling.local", "org.mule.tooling.favorites", "org.mule.tooling.core"),
        groups.stream().map(g -> get(g, "getId")).collect(Collectors.toList()));
    // Add Modules: the runtime's featured modules and those of the workspace (none here)
    List<?> categories = (List<?>) get(groups.get(0), "getCategories");
    assertEquals(List.of("Featured", "Workspace"), categories.stream().map(c -> get(c, "getDisplayName")).collect(Collectors.toList()));
  }

  /**
   * Adds one element to the palette's favorites twice, removes it and the first default, then
   * restores the defaults. restoreDefaults at the end must give back the list read first.
   */
  @Test
  void anElementAddedToThePalettesFavoritesIsListedOnceUntilRemovedOrTheDefaultsAreRestored() throws Exception {
    assumeCoreStarts();
    Class<?> manager = load(PALETTE, "org.mule.tooling.ui.palette.PaletteManager");
    List<?> defaults = (List<?>) call(manager, "getFavorites");
    String id = "http://www.garletia.org/schema/mule/core/until-successful";
    call(manager, "addToFavorites", id);
    // Adding the same id twice grows the list by one and places the id last.
    call(manager, "addToFavorites", id);
    List<?> favorites = (List<?>) call(manager, "getFavorites");
    assertEquals(defaults.size() + 1, favorites.size());
    assertEquals(id, favorites.get(favorites.size() - 1));

    // Removing the first default and the new id must leave the defaults without their first
    // element.
    call(manager, "removeFromFavorites", defaults.get(0));
    call(manager, "removeFromFavorites", id);
    assertEquals(defaults.subList(1, defaults.size()), call(manager, "getFavorites"));
    call(manager, "restoreDefaults");
    assertEquals(defaults, call(manager, "getFavorites"));
  }

  /**
   * Reads the runtime's default profile and saves it with a copy named Mine as the user profiles
   * for the runtime's version, making Mine current. Saving only the default afterwards must make
   * the current profile fall back to it.
   */
  @Test
  void aRuntimesPaletteProfilesAreItsContributedDefaultThenTheSavedOnesAndTheCurrentOneIsKept() throws Exception {
    assumeCoreStarts();
    Object manager = load(PALETTE, "org.mule.tooling.ui.palette.PaletteManager").getField("INSTANCE").get(null);
    Object server = call(call(load(CORE, "org.mule.tooling.core.MuleCorePlugin"), "getServerManager"),
        "getServerDefinition", RUNTIME_ID);
    // get unwraps the Optional that retrieveDefaultProfile returns; copy then makes a profile
    // named Mine from it.
    Object defaultProfile = call(call(manager, "retrieveDefaultProfile", server), "get");
    assertEquals("Default", get(defaultProfile, "getName"));
    assertEquals(true, get(defaultProfile, "isDefault"));
    Object mine = call(defaultProfile, "copy", "Mine");

    call(manager, "saveUserProfiles", List.of(defaultProfile, mine), get(server, "getVersionWithEESign"));
    call(manager, "savePaletteProfileAsCurrent", mine);

    List<?> profiles = (List<?>) call(manager, "retrieveAllProfilesForRuntime", server);
    assertEquals(List.of("Default", "Mine"), profiles.stream().map(p -> get(p, "getName")).collect(Collectors.toList()));
    assertEquals("Mine", get(call(call(manager, "retrieveCurrentProfile", server), "get"), "getName"));
    // a current profile that is gone: the default one
    call(manager, "saveUserProfiles", List.of(defaultProfile), get(server, "getVersionWithEESign"));
    assertEquals("Default", get(call(call(manager, "retrieveCurrentProfile", server), "get"), "getName"));
  }

  @Test
  void theFlowEditorsNodeContextMenuTakesTheRuntimesActions() throws Exception {
    // The providers of the flow editor's node context menu extension point must include the
    // runtime UI's provider, compared by class name.
    assumeCoreStarts();
    Class<?> coreUtils = load(CORE, "org.mule.tooling.core.utils.CoreUtils");
    List<?> providers = (List<?>) call(coreUtils, "getExtensionPointObjects", "org.mule.tooling.messageflow.nodecontextmenu",
        load("org.mule.tooling.messageflow", "org.mule.tooling.messageflow.editor.IContextMenuProvider"));
    assertTrue(providers.stream().map(p -> p.getClass().getName()).collect(Collectors.toList())
        .contains("org.mule.tooling.runtime.ui.contextmenu.RuntimeContextMenuProvider"));
  }

  /**
   * Checks three things in order. The extension API bundle must be the only featured modules
   * initializer. Its module handler factory must accept a stored contribution only while no custom
   * UI bundle is set. Its customization manager must hold a default port template for the HTTP
   * listener connection from version 1.2.0 but not for 0.9.0.
   */
  @Test
  void extensionApiIsTheCoresModuleHandlerFactoryAndFeaturedModulesInitializerAndHoldsTheListenerTemplates()
      throws Exception {
    assumeCoreStarts();
    Class<?> coreUtils = load(CORE, "org.mule.tooling.core.utils.CoreUtils");
    List<?> initializers = (List<?>) call(coreUtils, "getExtensionPointObjects",
        "org.mule.tooling.core.featuredModulesInitializer", load(CORE, "org.mule.tooling.core.module.FeaturedModulesInitializer"));
    assertEquals(List.of("org.mule.tooling.extension.api.ExtensionModelBasedFeaturedModulesInitializer"),
        initializers.stream().map(i -> i.getClass().getName()).collect(Collectors.toList()));
    // The module handler factories are filtered to the extension API's one by class name; get
    // fails if none is found.
    Object factory = ((List<?>) call(coreUtils, "getExtensionPointObjects", "org.mule.tooling.core.moduleHandlerFactory",
        load(CORE, "org.mule.tooling.core.module.IModuleHandlerFactory"))).stream()
        .filter(f -> f.getClass().getName().equals("org.mule.tooling.extension.api.ModuleHandlerFactory")).findFirst().get();

    // no customisation of the extension installed: only a contribution cached without one is still good
    Object dependency = call(load(CORE, "org.mule.tooling.core.m2.utils.MavenUtils"), "createMulePluginDependency",
        "org.example", "demo", "1.0.0");
    Object contribution = load(CORE, "org.mule.tooling.core.module.contribution.ExternalContribution")
        .getConstructor().newInstance();
    assertEquals(true, call(factory, "storedCustomizationIdMatchesCurrentContribution", contribution, dependency));
    Class<?> version = load(CORE, "org.mule.tooling.core.module.contribution.Version");
    // Setting custom.ui 1.0.0, built from the Version constructor's three ints and an empty
    // qualifier, as the custom UI bundle must make the same check false.
    call(contribution, "setCustomUIBundleID", load(CORE, "org.mule.tooling.core.module.contribution.BundleId")
        .getConstructor(String.class, version).newInstance("custom.ui", version
            .getConstructor(int.class, int.class, int.class, String.class).newInstance(1, 0, 0, "")));
    assertEquals(false, call(factory, "storedCustomizationIdMatchesCurrentContribution", contribution, dependency));

    Object customizations =
        call(load("org.mule.tooling.extension.api", "org.mule.tooling.internal.customization.CustomizationManager"),
            "getInstance");
    // Looks up a customization by extension, connection, parameter path and extension version.
    Optional<?> port = (Optional<?>) call(customizations, "getCustomizationFor", "http", "listener-connection",
        "connection/port", "1.2.0");
    // The template's default value is compared with the boxed Integer 8081.
    assertEquals(8081, get(call(port.get(), "getTemplate"), "getDefaultValue"));
    assertEquals(Optional.empty(), call(customizations, "getCustomizationFor", "http", "listener-connection",
        "connection/port", "0.9.0"));
  }

  /**
   * Finds the gitignore wizard page part and checks that it targets the new Mule project page, can
   * be created, and has its two templates bundled. It also checks that the console export wizard's
   * class loads from its bundle.
   */
  @Test
  void newProjectPageHoldsTheGitignorePartAndExportWizardsTheConsoleDeployment() throws Exception {
    Object registry = call(load("org.eclipse.equinox.registry", "org.eclipse.core.runtime.RegistryFactory"), "getRegistry");
    Object part = Stream.of((Object[]) call(registry, "getConfigurationElementsFor", "org.mule.tooling.ui.wizardpagepart"))
        .filter(e -> "org.mule.tooling.scm.CreateGitignoreWizardPagePartExtension".equals(attribute(e, "class")))
        .findFirst().get();
    assertEquals("org.mule.tooling.ui.mulenewproject",
        attribute(((Object[]) call(part, "getChildren", "targetWizardPage"))[0], "id"));
    assertEquals("org.mule.tooling.scm.CreateGitignoreWizardPagePartExtension",
        call(part, "createExecutableExtension", "class").getClass().getName());
    // getResource goes through the bundle's class loader, so the template is looked up as a class
    // path resource.
    assertNotNull(bundle("org.mule.tooling.scm").getResource("gitignore-maven-template"));
    assertNotNull(bundle("org.mule.tooling.scm").getResource("gitignore-template"));

    // Finds the export wizard by its class attribute and loads that class from the mmc bundle.
    Object wizard = Stream.of((Object[]) call(registry, "getConfigurationElementsFor", "org.eclipse.ui.exportWizards"))
        .filter(e -> "org.mule.tooling.mmc.wizards.MMCExportWizard".equals(attribute(e, "class"))).findFirst().get();
    assertEquals("org.mule.tooling.mmc.wizards.MMCExportWizard",
        bundle("org.mule.tooling.mmc").loadClass(attribute(wizard, "class")).getName());
  }

  private static String attribute(Object element, String name) {
    try {
      // Wraps reflection failures so attribute can be called from lambdas.
      return (String) call(element, "getAttribute", name);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** Builds what changed in the project, as the workspace does after a change, and waits for the auto-build. */
  private static void build(Object project) throws Exception {
    // build is called with kind code 10 and no monitor. The job manager is then joined on the
    // auto-build family, so builds that the change started have also finished.
    call(project, "build", 10, null);
    Object jobs = call(load("org.eclipse.core.jobs", "org.eclipse.core.runtime.jobs.Job"), "getJobManager");
    call(jobs, "join", load(RESOURCES, "org.eclipse.core.resources.ResourcesPlugin").getField("FAMILY_AUTO_BUILD")
        .get(null), null);
  }

  /**
   * Returns the workspace log text for failure messages, or no log if the file cannot be read, so
   * calling it does not throw.
   */
  private static String platformLog() {
    try {
      return Files.readString(home.resolve("workspace/.metadata/.log"));
    } catch (IOException e) {
      return "no log";
    }
  }

  private static void write(Object file, String content) throws Exception {
    // setContents with force true, no local history and no monitor; the content is written as
    // UTF-8 bytes.
    call(file, "setContents", new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, false,
        null);
  }

  private static List<Object> markers(Object resource, String type) {
    try {
      // Asks for the type with subtypes included and depth argument 0, then maps each marker to
      // its attribute map, which unparseable reads by its message key.
      return Stream.of((Object[]) call(resource, "findMarkers", type, true, 0)).map(m -> get(m, "getAttributes"))
          .collect(Collectors.toList());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
    // Checks before each 100 ms sleep, for up to 10000 ms from the start. A condition true at once
    // returns without sleeping; one that never holds returns false after about 100 checks, so the
    // caller's assertion gives the message.
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
      if (condition.getAsBoolean()) {
        return true;
      }
    }
    return false;
  }

  /** The core's activator opens the display: its jobs are tested only where there is one. */
  private static void assumeCoreStarts() {
    // Same check as the icon test: without a DISPLAY variable the test is reported as skipped
    // instead of failed.
    assumeTrue(System.getenv("DISPLAY") != null, "no display");
  }

  /** An implementation of the bundle's interface that hands its calls to the consumer. */
  private static Object proxy(Class<?> type, BiConsumer<Method, Object[]> calls) {
    // Answers Object's methods itself, so the proxy can go into collections and be printed: equals
    // is identity, hashCode the identity hash, toString the word proxy. Every other call goes to
    // the consumer and returns null, so interface methods returning primitives must not be called
    // on it.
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
    Class<?> type = load(CORE, "org.mule.tooling.core.runtime.server.IServerDefinition");
    // A server definition proxy that answers only getId, with every other method returning null.
    Object server = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
        (p, m, a) -> m.getName().equals("getId") ? serverId : null);
    return ((List<?>) call(manager, "getSchemaLocations", server)).stream().map(e -> get(e, "getSchemaLocation"))
        .collect(Collectors.toList());
  }

  private static List<Object> names(List<?> things) {
    // Maps each element to its getName result, null included.
    return things.stream().map(t -> get(t, "getName")).collect(Collectors.toList());
  }

  private static Class<?> load(String bundle, String type) throws ClassNotFoundException {
    // Loads through the bundle so the class's loader is the bundle's; a lazily activated bundle
    // starts on such a load.
    return bundle(bundle).loadClass(type);
  }

  private static Bundle bundle(String name) {
    // Searches all installed bundles by symbolic name and takes the first match; it needs the
    // framework that startPlatform set.
    return Stream.of(framework.getBundleContext().getBundles()).filter(b -> name.equals(b.getSymbolicName())).findFirst()
        .orElseThrow(() -> new IllegalStateException("no bundle " + name));
  }

  private static Object call0(Object target, String method, Object... args) {
    try {
      // Wraps reflection failures in IllegalStateException so the call can be used inside lambdas.
      return call(target, method, args);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static Object get(Object target, String method) {
    try {
      // Same as call0 for a method without arguments.
      return call(target, method);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }


  /**
   * The test bundle: plugin.xml with its contributions (a runtime and a validator of the core among them) and the
   * classes of this test's contributions package; it registers the test's services.
   */
  private static Path testBundle() throws IOException {
    // The classes are copied out of test-classes first, so the jar holds only the contributions
    // package.
    Path classes = home.resolve("classes");
    // Compiled test classes are read from the build folder under the working directory.
    Path contributions = Path.of(System.getProperty("user.dir"), BUILD_OUT, "test-classes");
    Path from = contributions.resolve("org/mule/tooling/it/contributions");
    Files.createDirectories(classes.resolve("org/mule/tooling/it/contributions"));
    // Files.list is not recursive: only entries directly in the contributions folder are copied,
    // each to the same relative path under classes.
    try (Stream<Path> files = Files.list(from)) {
      for (Path file : (Iterable<Path>) files::iterator) {
        Files.copy(file, classes.resolve(contributions.relativize(file).toString()));
      }
    }

    Manifest manifest = new Manifest();
    Attributes main = manifest.getMainAttributes();
    main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
    main.putValue("Bundle-ManifestVersion", "2");
    // singleton:=true is set on the symbolic name, as the extension registry expects of a bundle
    // that declares extension points.
    main.putValue("Bundle-SymbolicName", TEST_BUNDLE + ";singleton:=true");
    main.putValue("Bundle-Version", "1.0.0");
    // The bundle requires these by name. If any is not installed it does not resolve, which shows
    // when its classes are loaded.
    main.putValue("Require-Bundle",
        "org.mule.tooling.utils,org.mule.tooling.osgi.services,org.mule.tooling.core,org.eclipse.core.resources,"
            + "org.eclipse.jface.text,org.mule.tooling.messageflow,org.eclipse.equinox.common");
    Path jar = home.resolve("contributions.jar");
    // The manifest passed to JarOutputStream is written as its first entry. The stream and the
    // walk are both closed when the block ends.
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest);
        Stream<Path> files = Files.walk(classes)) {
      for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        add(out, classes.relativize(file).toString(), Files.readAllBytes(file));
      }
      add(out, "plugin.xml", PLUGIN_XML.getBytes(StandardCharsets.UTF_8));
      // defaults.properties is the file that the defaults contribution in PLUGIN_XML names, with
      // the keys all and new-project.
      add(out, "defaults.properties", "all=\nnew-project=\n".getBytes(StandardCharsets.UTF_8));
    }
    return jar;
  }

  private static void add(JarOutputStream out, String name, byte[] content) throws IOException {
    // One entry per call: opened, written whole and closed before the next one.
    out.putNextEntry(new JarEntry(name));
    out.write(content);
    out.closeEntry();
  }

  /**
   * Contributes the things point and its elements, two schema lookups, the two test servers, and
   * runtime defaults for mule[4.0.0,5.0.0), which covers both servers. It also contributes the
   * recording export manager at priority 10, a go-to-implementation handler for test-java and a
   * validator factory. serverId values are regular expressions whose backslashes are doubled in
   * the Java text, so 3\\.5\\..* in the source is 3\.5\..* in the XML.
   */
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
      "  <extension point=\"org.mule.tooling.runtime\">",
      "    <server id=\"" + RUNTIME_ID + "\" version=\"4.4.0\" label=\"Test runtime\" enterpriseRuntime=\"false\"",
      "        versionSuffix=\"\" debuggerVersion=\"4.4.0\" sourcePath=\"\"/>",
      "    <server id=\"" + OTHER_RUNTIME_ID + "\" version=\"4.5.0\" label=\"Other test runtime\" enterpriseRuntime=\"false\"",
      "        versionSuffix=\"\" debuggerVersion=\"4.5.0\" sourcePath=\"\"/>",
      "  </extension>",
      "  <extension point=\"org.mule.tooling.runtime.defaults\">",
      "    <defaults priority=\"0\" targetRuntime=\"mule[4.0.0,5.0.0)\" defaultExtensionsFilePath=\"defaults.properties\"/>",
      "  </extension>",
      "  <extension point=\"org.mule.tooling.core.exportPackageManager\">",
      "    <exportPackageManager priority=\"10\" class=\"org.mule.tooling.it.contributions.RecordingExportPackageManager\"/>",
      "  </extension>",
      "  <extension point=\"org.mule.tooling.messageflow.goToImplementation\">",
      "    <contribution elementType=\"test-java\" actionName=\"Open class\"",
      "        handler=\"org.mule.tooling.messageflow.handler.GoToJavaClassHandler\"/>",
      "  </extension>",
      "  <extension point=\"org.mule.tooling.core.muleValidatorFactory\">",
      "    <validator class=\"org.mule.tooling.it.contributions.WellFormedValidatorFactory\"/>",
      "  </extension>",
      "</plugin>");
}
