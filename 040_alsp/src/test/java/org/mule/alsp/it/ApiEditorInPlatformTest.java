/*
 * Builds a platform home with bin/assemble.py, then starts Equinox in this JVM on that home. It
 * installs the bundles from the generated config.ini, plus the LSP client, the plug-in and a probe
 * bundle compiled at run time, and starts just enough of them for the plug-in to become active.
 * Tests reach plug-in and probe classes through the bundles' loadClass and reflection, so the
 * objects they use are the ones the framework loaded. The home, the framework and the two bundles
 * are static state set once in startPlatform.
 */
package org.mule.alsp.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.eclipse.lsp4j.ClientCapabilities;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.MessageActionItem;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.ShowMessageRequestParams;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.TextDocumentSyncKind;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The API editor plug-in in an Equinox started in this JVM, with the platform bundles that bin/assemble.py lists,
 * the plug-in, the LSP client it plugs into, and a small test bundle that listens to API models (extension point
 * org.mule.alsp.apiModel) and opens documents.
 */
class ApiEditorInPlatformTest {

  /**
   * The project root is the parent of the directory the tests run in; assemble.py and the
   * eclipse-platform bundle paths are resolved from it.
   */
  private static final Path ROOT = new File(System.getProperty("user.dir")).toPath().getParent();
  /**
   * The probe bundle's symbolic name, which is also the package of its two classes.
   */
  private static final String PROBE = "org.mule.alsp.it.probe";

  @TempDir
  static Path home;
  private static Framework framework;
  private static Bundle alsp;
  private static Bundle probe;

  /** The server's start reads the editors' preferences, whose defaults need a display. */
  @BeforeAll
  static void startPlatform() throws Exception {
    assumeTrue(System.getenv("DISPLAY") != null, "no display");
    // Reading the whole output before waitFor keeps a full pipe from blocking the script. That
    // output becomes the failure message if the script exits non-zero.
    Process assemble = new ProcessBuilder("python3", ROOT.resolve("bin/assemble.py").toString(), home.toString())
        .redirectErrorStream(true).start();
    String out = new String(assemble.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, assemble.waitFor(), out);
    // The osgi.bundles property of this file lists the bundle locations to install.
    Properties ini = new Properties();
    try (InputStream in = Files.newInputStream(home.resolve("configuration/config.ini"))) {
      ini.load(in);
    }
    Map<String, String> config = new HashMap<>();
    // The configuration, instance and install areas all point into home, so the workspace and its
    // .metadata/.log live there too.
    config.put("osgi.configuration.area", home.resolve("configuration").toUri().toString());
    config.put("osgi.instance.area", home.resolve("workspace").toUri().toString());
    config.put("osgi.install.area", home.toUri().toString());
    config.put("osgi.compatibility.bootdelegation", "true");
    framework = new EquinoxFactory().newFramework(config);
    framework.start();
    BundleContext context = framework.getBundleContext();
    List<Bundle> bundles = new ArrayList<>();
    // An entry may carry a start-level suffix; replaceFirst drops everything from the first @. For
    // example, reference:file:/p/a.jar@2:start becomes reference:file:/p/a.jar.
    for (String entry : ini.getProperty("osgi.bundles").split(",")) {
      String location = runtimeJar(entry.trim().replaceFirst("@.*", ""));
      // the platform's bundles only: the framework runs already, and the project's other bundles are not needed
      if ((!location.startsWith("reference:file:" + ROOT + "/")
          || location.startsWith("reference:file:" + ROOT + "/eclipse-platform/")) && !isFramework(location)) {
        // A location passes when it lies outside ROOT or under ROOT/eclipse-platform/, and its jar
        // is not org.eclipse.osgi. For example, ROOT/eclipse-platform/target/x.jar is installed,
        // but ROOT/other/y.jar is not.
        bundles.add(context.installBundle(location));
      }
    }
    // The lsp4e.bundle and alsp.bundle system properties give plain paths to these bundles. They
    // are installed after the platform bundles, and resolveBundles(null) below then resolves every
    // installed bundle in one pass.
    bundles.add(context.installBundle("reference:file:" + System.getProperty("lsp4e.bundle")));
    alsp = context.installBundle("reference:file:" + System.getProperty("alsp.bundle"));
    // The probe is installed from the jar that probeBundle builds.
    probe = context.installBundle(probeBundle().toUri().toString());
    framework.adapt(FrameworkWiring.class).resolveBundles(null);
    // Only these three platform bundles are started explicitly; the rest are just installed and
    // resolved here.
    for (Bundle bundle : bundles) {
      if (List.of("org.eclipse.equinox.common", "org.apache.felix.scr", "org.eclipse.core.runtime")
          .contains(bundle.getSymbolicName())) {
        bundle.start();
      }
    }
    // The plug-in must reach ACTIVE, because every test loads classes and calls methods through
    // it.
    alsp.start();
    assertEquals(Bundle.ACTIVE, alsp.getState());
  }

  /** The platform's run-time jars come from the build directory in use (-Dbuild.out), the one assemble.py reads being target/. */
  private static String runtimeJar(String location) {
    // Swaps ROOT/eclipse-platform/target/ in the file path for the build.out directory, which
    // defaults to target. For example, with -Dbuild.out=out, .../eclipse-platform/target/a.jar
    // becomes .../eclipse-platform/out/a.jar. If that file does not exist, the original location
    // is kept.
    Path built = Path.of(location.substring("reference:file:".length())
        .replace(ROOT + "/eclipse-platform/target/", ROOT + "/eclipse-platform/" + System.getProperty("build.out", "target") + "/"));
    return Files.exists(built) ? "reference:file:" + built : location;
  }

  private static boolean isFramework(String location) throws Exception {
    try (JarFile jar = new JarFile(location.substring("reference:file:".length()))) {
      // Keeps the part of Bundle-SymbolicName before the first ';', so "org.eclipse.osgi;
      // singleton:=true" gives org.eclipse.osgi. A jar without a manifest or without that header
      // throws here.
      return jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0].trim().equals("org.eclipse.osgi");
    }
  }

  @AfterAll
  static void stopPlatform() throws Exception {
    // framework is still null if startPlatform stopped before creating it, as when there is no
    // display.
    if (framework != null) {
      framework.stop();
      // Gives the framework up to 20 seconds to stop all its bundles.
      framework.waitForStop(20000);
    }
  }

  @ParameterizedTest
  @ValueSource(strings = {"ALSPAsyncSocketConnectionProvider", "ALSPSocketConnectionProvider"})
  void eachConnectionRunsTheServerAndHandsItsModelsToTheListeners(String providerName) throws Exception {
    // The provider class comes from the plug-in bundle's class loader and is created through its
    // public no-argument constructor.
    Object provider = alsp.loadClass("org.mule.alsp.connection." + providerName).getConstructor().newInstance();
    call(provider, "setVerbose", false);
    // After start, the provider's input and output streams become the JSON-RPC connection that the
    // LSP4J launcher reads and writes.
    call(provider, "start");
    LanguageClient client = new QuietClient();
    Launcher<LanguageServer> launcher = new Launcher.Builder<LanguageServer>().setLocalService(client)
        .setRemoteInterface(LanguageServer.class)
        .setInput((InputStream) call(provider, "getInputStream"))
        .setOutput((OutputStream) call(provider, "getOutputStream")).create();
    // startListening reads the input on a thread of its own; requests made through the proxy are
    // answered there.
    launcher.startListening();
    LanguageServer server = launcher.getRemoteProxy();
    try {
      Path workspace = Files.createTempDirectory(home, "ws");
      InitializeParams params = new InitializeParams();
      params.setRootUri(workspace.toUri().toString());
      params.setCapabilities(new ClientCapabilities());
      // The server must answer initialize within 20 seconds and announce full-document sync.
      InitializeResult result = server.initialize(params).get(20, TimeUnit.SECONDS);
      assertEquals(TextDocumentSyncKind.Full, result.getCapabilities().getTextDocumentSync().getLeft());
      // The plug-in's shared instance must also report the server as initialized; waitFor polls
      // this for up to 20 seconds.
      Object plugin = call(alsp.loadClass("org.mule.alsp.ALSPlugin"), "getDefault");
      assertTrue(waitFor(() -> (Boolean) call(plugin, "isAlsInitialized")), "the plug-in does not know the server runs");

      // A file name per provider keeps the two parameterized runs apart, since
      // RecordingListener.EVENTS is static and keeps the first run's events.
      String uri = workspace.resolve(providerName + ".raml").toUri().toString();
      server.getTextDocumentService().didOpen(
          new DidOpenTextDocumentParams(new TextDocumentItem(uri, "raml", 1, "#%RAML 1.0\ntitle: Orders\n")));
      // Events have the form "uri model", and the model must begin with a JSON object whose @id is
      // the same uri, for example file:/ws/X.raml {"@id":"file:/ws/X.raml"...
      assertTrue(waitFor(() -> events().stream().anyMatch(e -> e.startsWith(uri + " {\"@id\":\"" + uri + "\""))),
          "no model of " + uri + " reached the listeners: " + events());
    } finally {
      // The provider is stopped even when an assertion fails, before the next parameterized run
      // starts its own.
      call(provider, "stop");
    }
  }

  @Test
  void aSpecificationFileOpenedInTheWorkspaceIsConnectedToTheServer() throws Exception {
    // Probe.open creates and opens project api if needed, writes orders.raml, connects a text file
    // buffer to it, and returns the file's location URI.
    String uri = (String) call(probe.loadClass(PROBE + ".Probe"), "open", "api", "orders.raml", "#%RAML 1.0\ntitle: Orders\n");
    // Any event for that uri counts. The message supplier, which also reads the platform log, runs
    // only on failure.
    assertTrue(waitFor(() -> events().stream().anyMatch(e -> e.startsWith(uri + " "))),
        () -> "the document of " + uri + " did not reach the server: " + events() + "\n" + platformLog());
  }

  private static String platformLog() {
    try {
      // The platform writes this log under the instance area set in startPlatform.
      return Files.readString(home.resolve("workspace/.metadata/.log"));
    } catch (java.io.IOException e) {
      return "(no platform log)";
    }
  }

  @SuppressWarnings("unchecked")
  private static List<String> events() {
    try {
      // EVENTS is read from the class as loaded by the probe bundle, whose static list the
      // listener fills; the copy gives the caller a fixed snapshot.
      return new ArrayList<>((List<String>) probe.loadClass(PROBE + ".RecordingListener").getField("EVENTS").get(null));
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Calls the first public method, inherited ones included, with that name and argument count; a
   * Class target makes it a static call. Overloads with the same count are not told apart, and
   * reflection failures come back as IllegalStateException.
   */
  private static Object call(Object target, String name, Object... args) {
    try {
      Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
      for (Method method : type.getMethods()) {
        if (method.getName().equals(name) && method.getParameterCount() == args.length) {
          return method.invoke(target instanceof Class ? null : target, args);
        }
      }
      throw new NoSuchMethodException(name);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
    // Polls every 200 ms for up to 20 seconds, measured with nanoTime, and returns false on
    // timeout instead of throwing.
    long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
    while (System.nanoTime() < end) {
      if (condition.getAsBoolean()) {
        return true;
      }
      Thread.sleep(200);
    }
    return false;
  }

  /** The test bundle: a listener of API models and a probe that opens a workspace file's document, compiled here. */
  private static Path probeBundle() throws Exception {
    // Sources are written under home/probe/src in their package layout, then compiled against this
    // JVM's class path.
    Path src = Files.createDirectories(home.resolve("probe/src/org/mule/alsp/it/probe"));
    Files.writeString(src.resolve("RecordingListener.java"), String.join("\n",
        "package org.mule.alsp.it.probe;",
        "public class RecordingListener implements org.mule.alsp.extensions.modelchange.IAPIModelChangeListener {",
        "  public static final java.util.List<String> EVENTS = new java.util.concurrent.CopyOnWriteArrayList<>();",
        "  public void onModelChange(org.mule.alsp.extensions.modelchange.APIModelChangeEvent event) {",
        "    EVENTS.add(event.getFileURI() + \" \" + event.getModel());",
        "  }",
        "}"));
    Files.writeString(src.resolve("Probe.java"), String.join("\n",
        "package org.mule.alsp.it.probe;",
        "import org.eclipse.core.resources.*;",
        "import org.eclipse.core.filebuffers.*;",
        "public class Probe {",
        "  public static String open(String project, String name, String text) throws Exception {",
        "    IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(project);",
        "    if (!p.exists()) p.create(null);",
        "    p.open(null);",
        "    IFile file = p.getFile(name);",
        "    file.create(new java.io.ByteArrayInputStream(text.getBytes(\"UTF-8\")), true, null);",
        "    FileBuffers.getTextFileBufferManager().connect(file.getFullPath(), LocationKind.IFILE, null);",
        "    return file.getLocationURI().toString();",
        "  }",
        "}"));
    Path classes = Files.createDirectories(home.resolve("probe/classes"));
    // With null streams the compiler prints its diagnostics to System.err; run returns 0 on
    // success.
    int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(), "-classpath",
        System.getProperty("java.class.path"), src.resolve("RecordingListener.java").toString(), src.resolve("Probe.java").toString());
    assertEquals(0, rc, "the test bundle does not compile");
    Manifest manifest = new Manifest();
    Attributes main = manifest.getMainAttributes();
    main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
    main.putValue("Bundle-ManifestVersion", "2");
    main.putValue("Bundle-SymbolicName", PROBE + ";singleton:=true");
    main.putValue("Bundle-Version", "1.0.0");
    // Require-Bundle gives the probe the plug-in's listener types and the runtime, resources and
    // file buffer APIs that its sources import.
    main.putValue("Require-Bundle", "org.mule.alsp,org.eclipse.core.runtime,org.eclipse.core.resources,org.eclipse.core.filebuffers");
    Path jar = home.resolve("probe.jar");
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest)) {
      // plugin.xml contributes RecordingListener to org.mule.alsp.apiModel; the class entries
      // copied next are the compiler's output for both sources.
      out.putNextEntry(new JarEntry("plugin.xml"));
      out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?eclipse version=\"3.4\"?>\n<plugin>\n"
          + "<extension point=\"org.mule.alsp.apiModel\"><listener class=\"" + PROBE + ".RecordingListener\"/></extension>\n"
          + "</plugin>\n").getBytes(StandardCharsets.UTF_8));
      for (String name : new String[] {"RecordingListener", "Probe"}) {
        out.putNextEntry(new JarEntry("org/mule/alsp/it/probe/" + name + ".class"));
        out.write(Files.readAllBytes(classes.resolve("org/mule/alsp/it/probe/" + name + ".class")));
      }
    }
    return jar;
  }

  /**
   * Ignores every server-to-client notification and answers showMessageRequest with an already
   * completed null choice, so no request waits on the client.
   */
  private static final class QuietClient implements LanguageClient {
    @Override public void telemetryEvent(Object object) { }
    @Override public void publishDiagnostics(PublishDiagnosticsParams diagnostics) { }
    @Override public void showMessage(MessageParams messageParams) { }
    @Override public CompletableFuture<MessageActionItem> showMessageRequest(ShowMessageRequestParams requestParams) {
      return CompletableFuture.completedFuture(null);
    }
    @Override public void logMessage(MessageParams message) { }
  }
}
