/*
 * Starts an Equinox framework inside the test VM from the install that bin/assemble.py lays out,
 * then points the studio's sign-in at a local AccountsServer through the region preferences and
 * the client id and secret system properties. The framework, the accounts server and the login
 * manager are static, are set once in startPlatform and are shared by every test, so each test
 * authorizes its own code. Every call into the studio goes through call, on classes loaded by load
 * from the installed bundles' class loaders. Tests that change a preference or the token
 * expiration put it back in a finally block, so the change does not leak into later tests.
 */
package org.mule.tooling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import loopback.accounts.AccountsServer;
import loopback.cloudhub.CloudHubServer;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Platform sign-in in the started platform, against the loopback stand-in of the accounts service: the region
 * setting ("Other", a custom URL) points the studio at it, the OAuth client is the test's, secure storage is a file of
 * the test's home opened with a password file (the platform's -eclipse.keyring and -eclipse.password arguments).
 */
class PlatformSignInTest {

  /**
   * Parent of the working directory, so the tests expect to run from a module folder one level
   * below the project root; the assemble script and builtJar both resolve against it.
   */
  private static final Path ROOT = new File(System.getProperty("user.dir")).toPath().getParent();
  private static final String BUILD_OUT = System.getProperty("build.out", "target");
  private static final String CORE = "org.mule.tooling.core";
  private static final String AUTH = "org.mule.tooling.core.auth.";
  private static final String SWT = "org.eclipse.swt";
  private static final String UI = "org.mule.tooling.ui";
  private static final String WIDGETS = "org.mule.tooling.ui.authentication.widgets.";
  private static final String CUSTOM_REGION = "org.mule.tooling.core.custom.region";
  private static final String ION = "org.mule.tooling.ion";
  private static final String ION_PACKAGE = "org.mule.tooling.ion.";
  /**
   * Only these bundles are started by hand, in this order, once every installed bundle is
   * resolved.
   */
  private static final List<String> STARTED = List.of("org.eclipse.equinox.common", "org.apache.felix.scr",
      "org.eclipse.core.runtime");

  /**
   * JUnit's static temporary folder, shared by all tests: it holds the assembled install, the
   * workspace, the secure storage file and its password file.
   */
  @TempDir
  static Path home;
  private static Framework framework;
  private static AccountsServer accounts;
  private static Object loginManager;

  @BeforeAll
  static void startPlatform() throws Exception {
    // Without a display the assumption fails, so every test of the class is skipped rather than
    // failed.
    assumeTrue(System.getenv("DISPLAY") != null, "no display: the core plug-in starts on the studio's display");
    // The script's error output is merged into its standard output, so a failing assembly shows
    // all of its output in the assertion message.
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
    // The password file must exist before the platform first opens secure storage, which reads the
    // password from the path given below.
    Files.writeString(home.resolve("password"), "test password\n");
    EnvironmentInfo environment = context.getService(context.getServiceReference(EnvironmentInfo.class));
    // setAppArgs is looked up on the service's runtime class. The array is cast to Object so that
    // invoke passes it as the single String[] argument instead of spreading it as varargs.
    environment.getClass().getMethod("setAppArgs", String[].class).invoke(environment, (Object) new String[] {
        "-eclipse.keyring", home.resolve("secure_storage").toString(), "-eclipse.password",
        home.resolve("password").toString()});
    // Each osgi.bundles entry loses its start-level suffix, so "reference:file:/p/a.jar@2:start"
    // becomes "reference:file:/p/a.jar". It is then redirected to the current build output, and
    // the framework's own jar is skipped because that framework is already running.
    for (String entry : ini.getProperty("osgi.bundles").split(",")) {
      String location = builtJar(entry.trim().replaceFirst("@.*", ""));
      if (!isFramework(location)) {
        context.installBundle(location);
      }
    }
    // A null collection resolves every installed bundle before any of them is started.
    framework.adapt(FrameworkWiring.class).resolveBundles(null);
    for (String name : STARTED) {
      bundle(name).start();
    }

    // The client id and secret match the system properties set below; the sign-in sends those
    // properties to this server.
    accounts = new AccountsServer("studio-test-client", "studio-test-secret");
    // Organizations and environments are added in the order the assertions expect them back: Root
    // org before Business group, Sandbox before Production.
    accounts.addUser("max", "u-1", "max@example.org", "org-1", "Root org");
    accounts.addOrganization("max", "org-2", "Business group");
    accounts.addEnvironment("max", "env-1", "Sandbox", "sandbox", false);
    accounts.addEnvironment("max", "env-2", "Production", "production", true);
    System.setProperty("org.mule.tooling.platform.client.id", "studio-test-client");
    System.setProperty("org.mule.tooling.platform.client.secret", "studio-test-secret");
    // Selecting the region "Other" makes sign-in use the custom URL, which is set here to the
    // accounts server's URL.
    Object preferences = preferences();
    call(preferences, "put", "org.mule.tooling.core.region", "Other");
    call(preferences, "put", CUSTOM_REGION, accounts.url());
    // The login manager is fetched only once the preferences and properties are in place, and all
    // tests share it.
    loginManager = call(load(CORE + ".utils.CoreUtils"), "getLoginManager");
  }

  @AfterAll
  static void stopPlatform() throws Exception {
    System.clearProperty("org.mule.tooling.platform.client.id");
    System.clearProperty("org.mule.tooling.platform.client.secret");
    if (accounts != null) {
      accounts.close();
    }
    if (framework != null) {
      framework.stop();
      // Waits at most 20 seconds for the framework to shut down.
      framework.waitForStop(20000);
    }
  }

  @Test
  void signInGivesAPersistentTokenThatStaysValidUntilItIsInvalidated() throws Exception {
    // Registers code-1 for max; login exchanges it for a token.
    accounts.authorize("code-1", "max");
    Object result = call(loginManager, "login", "code-1");
    // The supplier formats the failed result's status only when the assertion fails.
    assertEquals(true, call(result, "succeeded"), () -> String.valueOf(get(result, "getStatus")));
    Object user = call(result, "getResult");
    String token = (String) call(user, "getToken");
    assertEquals("max", call(user, "getUserId"));
    assertEquals("max@example.org", call(user, "getEmail"));
    assertEquals(accounts.url(), call(user, "getBaseUrl"));
    // 7 days are 7 × 24 × 3600 = 604800 seconds, which is the lifetime the server recorded for the
    // token.
    assertEquals(7 * 24 * 3600L, accounts.maxAge(token), "the persistent token lives the default 7 days");

    call(loginManager, "saveActiveAuthUser", user);
    assertEquals(user, call(loginManager, "retrieveActiveAuthUser"));
    // A saved active user reads back equal, and its token is still valid on the server.
    assertEquals(true, call(call(loginManager, "isTokenValid", user, true), "getResult"));
    // Builds the authenticator on the ConnectionManager that the core plug-in holds as a context
    // value, the same connection manager the studio uses.
    Object authenticator = load(AUTH + "PlatformAuthenticator")
        .getConstructor(load(CORE + ".net.ConnectionManager"))
        .newInstance(call(load(CORE + ".MuleCorePlugin"), "requireContextValue", load(CORE + ".net.ConnectionManager")));
    assertEquals(List.of("Root org", "Business group"), names(call(authenticator, "getOrganizations", user)));
    assertEquals(List.of("Sandbox", "Production"), names(call(authenticator, "getEnvironments")));

    // After invalidation the server reports -1 for the token's lifetime, and the manager then
    // reports it as not valid.
    call(loginManager, "invalidateTokens", List.of(user));
    assertEquals(-1, accounts.maxAge(token));
    assertEquals(false, call(call(loginManager, "isTokenValid", user, false), "getResult"));
  }

  @Test
  void aCodeSignsInOnceAndTheSavedExpirationIsTheTokensLifetime() throws Exception {
    // With the expiration set to 30, the token lives 30 × 24 × 3600 = 2592000 seconds. The finally
    // block sets it back to -1 so that other tests see the default lifetime.
    call(loginManager, "saveTokenExpirationTime", 30);
    try {
      accounts.authorize("code-2", "max");
      Object user = call(call(loginManager, "login", "code-2"), "getResult");
      assertEquals(30 * 24 * 3600L, accounts.maxAge((String) call(user, "getToken")));

      // The code was consumed by the first login, so a second login with it must fail rather than
      // sign in again.
      Object again = call(loginManager, "login", "code-2");
      assertFalse((Boolean) call(again, "succeeded"), "a used code signs in again");
    } finally {
      call(loginManager, "saveTokenExpirationTime", -1);
    }
  }

  @Test
  void anUnreachablePlatformGivesFailedResultsNotExceptions() throws Exception {
    // Binds a free loopback port and closes the socket at once, so connections to that port are
    // refused.
    int closed;
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      closed = socket.getLocalPort();
    }
    Object preferences = preferences();
    // Points the custom region at the closed port; the finally block points it back at the
    // accounts server for the other tests.
    call(preferences, "put", CUSTOM_REGION, "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closed);
    try {
      // A user built by hand with only an id and a token is enough for the one-argument
      // isTokenValid call to reach the platform.
      Object user = load(AUTH + "AuthUser").getConstructor().newInstance();
      call(user, "setUserId", "max");
      call(user, "setToken", "a-token");
      assertFalse((Boolean) call(call(loginManager, "isTokenValid", user), "succeeded"));
      assertFalse((Boolean) call(call(loginManager, "login", "code-3"), "succeeded"));
    } finally {
      call(preferences, "put", CUSTOM_REGION, accounts.url());
    }
  }

  @Test
  void userChooserMakesAChosenUserWithAValidTokenActiveAndTellsOfAnExpiredOne() throws Exception {
    accounts.addUser("ana", "u-2", "ana@example.org", "org-3", "Other org");
    accounts.authorize("code-4", "max");
    accounts.authorize("code-5", "ana");
    // Both users sign in; ana is saved first and max last, so max is the active user when the
    // chooser is built.
    Object max = call(call(loginManager, "login", "code-4"), "getResult");
    Object ana = call(call(loginManager, "login", "code-5"), "getResult");
    call(loginManager, "saveActiveAuthUser", ana);
    call(loginManager, "saveActiveAuthUser", max);
    Class<?> displayType = load(SWT, "org.eclipse.swt.widgets.Display");
    Object shell = load(SWT, "org.eclipse.swt.widgets.Shell").getConstructor(displayType)
        .newInstance(call(displayType, "getDefault"));
    try {
      Object chooser = call(load(UI, WIDGETS + "UserLoginStatusComponent"), "createWithUserSelector", "Username",
          "Add Account", "test");
      // The combo is taken as the second child of the control that the chooser builds on the
      // shell.
      Object combo = ((Object[]) call(call(chooser, "createControl", shell), "getChildren"))[1];
      List<String> told = new ArrayList<>();
      Class<?> listenerType = load(UI, WIDGETS + "ActiveUserChangeListener");
      // The proxy records each listener call as the method name followed by the first argument's
      // user id when there are arguments, for example "userSelected ana" or plain "tokenExpired".
      call(chooser, "addUserChangeListener", Proxy.newProxyInstance(listenerType.getClassLoader(),
          new Class<?>[] {listenerType}, (p, m, a) -> told.add(m.getName() + (a == null ? "" : " " + get(a[0], "getUserId")))));
      assertEquals(max, call(chooser, "getCurrentUser"));

      // Choosing ana is reported. Max's token is then invalidated, so choosing him back is
      // reported as an expired token: the chooser clears its current user and ana stays the active
      // user.
      choose(combo, "ana");
      call(loginManager, "invalidateTokens", List.of(max));
      choose(combo, "max");

      assertEquals(List.of("userSelected ana", "tokenExpired"), told);
      assertNull(call(chooser, "getCurrentUser"));
      assertEquals(ana, call(loginManager, "retrieveActiveAuthUser"));
    } finally {
      // The shell is disposed even when an assertion fails, so its widgets do not outlive the
      // test.
      call(shell, "dispose");
    }
  }

  @Test
  void cloudHubJobsListTheSignedInUsersDomainsEnvironmentsAndVersions() throws Exception {
    accounts.authorize("code-6", "max");
    Object max = call(call(loginManager, "login", "code-6"), "getResult");
    call(loginManager, "saveActiveAuthUser", max);
    // The server offers versions 4.6.0 and 4.4.0, the order GetSupportedVersions is expected to
    // return.
    try (CloudHubServer cloudHub = new CloudHubServer("4.6.0", "4.4.0")) {
      // Granting max's token lets the server accept calls made as max.
      cloudHub.grant((String) call(max, "getToken"), "max");
      cloudHub.addEnvironment("max", "env-1", "Sandbox", false);
      cloudHub.addEnvironment("max", "env-2", "Production", true);
      Object settings = cloudHubSettings(cloudHub.url());
      // Creates one application per domain through the connection factory, with the same settings
      // object and only its domain changed.
      for (String domain : List.of("orders", "billing")) {
        call(settings, "setDomain", domain);
        Object factory = load(ION, ION_PACKAGE + "CloudHubObjectFactory");
        call(call(factory, "createConnection", settings), "createApplication", call(factory, "createApplication", settings));
      }

      // Domains are created as orders then billing, and the job gives them back as billing then
      // orders.
      assertEquals(List.of("billing", "orders"), runJob(job("GetAvailableDomains", settings)));
      // The environment list starts with an empty entry, followed by Production and Sandbox.
      assertEquals(List.of("", "Production", "Sandbox"), runJob(job("GetAvailableEnvironments", "envs", settings)));
      assertEquals(List.of("4.6.0", "4.4.0"), runJob(job("GetSupportedVersions", "versions", settings)));
    }
  }

  @Test
  void cloudHubJobOfAUserWhoseTokenCloudHubRefusesEndsCancelledAsUnauthorized() throws Exception {
    accounts.authorize("code-7", "max");
    // Max signs in and becomes active, but this CloudHubServer is never given his token, so it
    // refuses every call.
    call(loginManager, "saveActiveAuthUser", call(call(loginManager, "login", "code-7"), "getResult"));
    try (CloudHubServer cloudHub = new CloudHubServer("4.6.0")) {
      Object job = job("GetAvailableDomains", cloudHubSettings(cloudHub.url()));
      assertNull(runJob(job));
      // 8 is IStatus.CANCEL in the Eclipse runtime's status API.
      assertEquals(8, call(call(job, "getStatus"), "getSeverity"), "cancelled");
      assertEquals("unauthorized", call(job, "getFailureCause"));
    }
  }

  @Test
  void cloudHubUrlOfTheSignInPreferencesWinsOverTheSystemProperty() throws Exception {
    Object preferences = preferences();
    // The preference is set to one URL and the system property to another, so the URL returned
    // shows which of the two the settings used.
    call(preferences, "put", "DEFAULT_CLOUDHUB_URL", "http://127.0.0.1:9/cloudhub");
    try {
      assertEquals("http://127.0.0.1:9/cloudhub", call(cloudHubSettings("http://127.0.0.1:8/cloudhub"), "getUrl"));
    } finally {
      call(preferences, "remove", "DEFAULT_CLOUDHUB_URL");
    }
    // With the preference removed, the system property's URL is used.
    assertEquals("http://127.0.0.1:8/cloudhub", call(cloudHubSettings("http://127.0.0.1:8/cloudhub"), "getUrl"));
  }

  @Test
  void deployToCloudHubEndsUnauthorizedOnARefusedTokenAndFailsOnAnotherAccountsDomainBeforePackaging() throws Exception {
    accounts.authorize("code-8", "max");
    Object max = call(call(loginManager, "login", "code-8"), "getResult");
    call(loginManager, "saveActiveAuthUser", max);
    Class<?> projectType = load("org.mule.tooling.core.model.IMuleProject");
    // the deploy reads the project only to package it, which these refusals come before
    Object project = Proxy.newProxyInstance(projectType.getClassLoader(), new Class<?>[] {projectType}, (p, m, a) -> null);
    Object monitor = load("org.eclipse.equinox.common", "org.eclipse.core.runtime.NullProgressMonitor").getConstructor()
        .newInstance();
    try (CloudHubServer cloudHub = new CloudHubServer("4.6.0")) {
      Object settings = cloudHubSettings(cloudHub.url());
      call(settings, "setDomain", "orders");
      Class<?> deployType = load(ION, ION_PACKAGE + "DeployToCloudHub");
      // Uses the first public constructor, called with the project and the settings.
      Object refused = deployType.getConstructors()[0].newInstance(project, settings);
      // Max's token has not been granted yet, so the deploy ends as UNAUTHORIZED and no
      // application is created.
      call(refused, "run", monitor);
      assertEquals("UNAUTHORIZED", String.valueOf(call(refused, "getAuthorizeStatus")));
      assertNull(cloudHub.application("orders"));

      // Both tokens are now accepted; ana creates the orders application directly, so max's deploy
      // finds the domain taken by another account.
      cloudHub.grant((String) call(max, "getToken"), "max");
      cloudHub.grant("token-ana", "ana");
      Object ana = load(ION, "com.garletia.cloudhub.client.CloudHubConnectionImpl")
          .getConstructor(String.class, String.class, boolean.class).newInstance(cloudHub.url(), "token-ana", false);
      call(ana, "createApplication", call(load(ION, ION_PACKAGE + "CloudHubObjectFactory"), "createApplication", settings));
      Object taken = deployType.getConstructors()[0].newInstance(project, settings);
      // Reflection wraps what run throws in an InvocationTargetException; the second getCause
      // reaches the failure that carries the message and the 403 code.
      Throwable failure = assertThrows(java.lang.reflect.InvocationTargetException.class, () -> call(taken, "run", monitor))
          .getCause().getCause();
      assertEquals("Application orders belongs to another account", failure.getMessage());
      assertEquals("403", call(failure, "getCode"));
      // This failure leaves the authorize status unset, unlike the refused-token case.
      assertNull(call(taken, "getAuthorizeStatus"));
    }
  }

  /** The wizard's settings, its URL taken from the cloudhub.url system property as the deploy dialog does. */
  private static Object cloudHubSettings(String url) throws Exception {
    // The property is set only while the settings are constructed, which is when they read it, and
    // is cleared in finally so it does not leak into other tests.
    System.setProperty("cloudhub.url", url);
    try {
      return load(ION, ION_PACKAGE + "CloudHubSettings").getConstructor().newInstance();
    } finally {
      System.clearProperty("cloudhub.url");
    }
  }

  /** A background job of the CloudHub wizard page, made with these arguments. */
  private static Object job(String name, Object... args) throws Exception {
    // The first public constructor with the same number of parameters that accepts the arguments
    // is used; a null argument fits any parameter type.
    Class<?> type = load(ION, ION_PACKAGE + "popup.actions." + name);
    for (java.lang.reflect.Constructor<?> constructor : type.getConstructors()) {
      if (constructor.getParameterCount() == args.length && accepts(constructor.getParameterTypes(), args)) {
        return constructor.newInstance(args);
      }
    }
    throw new NoSuchMethodException(name);
  }

  /** Schedules the job as the wizard page does, waits for it and gives its result. */
  private static Object runJob(Object job) throws Exception {
    // join blocks until the scheduled job has finished, so the result data read next is final.
    call(job, "schedule");
    call(job, "join");
    return call(job, "getResultData");
  }

  /** Picks the item of the combo as a user does: selected, then the selection event. */
  private static void choose(Object combo, String item) throws Exception {
    call(combo, "select", call(combo, "indexOf", item));
    // 13 is SWT.Selection; an empty Event is enough for the combo's selection listeners.
    call(combo, "notifyListeners", 13, load(SWT, "org.eclipse.swt.widgets.Event").getConstructor().newInstance());
  }

  /** The plain preferences of sign-in, where the region setting is read from. */
  private static Object preferences() throws Exception {
    return call(load(AUTH + "LoginManager"), "getPreferences");
  }

  /** The framework runs already: the copy of it that the list names (a bundle requires it) is left out. */
  private static boolean isFramework(String location) throws java.io.IOException {
    // Folder bundles are never the framework; only jars have a manifest that is read here.
    if (Files.isDirectory(Path.of(location.substring("reference:file:".length())))) {
      return false; // a bundle laid out as a folder (the runtime bundle)
    }
    try (java.util.jar.JarFile jar = new java.util.jar.JarFile(location.substring("reference:file:".length()))) {
      String name = jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
      // The symbolic name may carry directives after a semicolon, so "org.eclipse.osgi;
      // singleton:=true" is compared as "org.eclipse.osgi".
      return name.split(";")[0].trim().equals("org.eclipse.osgi");
    }
  }

  /** The project's jars come from the build directory in use (-Dbuild.out), the one assemble.py reads being target/. */
  private static String builtJar(String location) {
    String path = location.substring("reference:file:".length());
    if (path.startsWith(ROOT + "/")) {
      // Captures the module folder one or two levels below ROOT, ahead of /target/. With ROOT /p
      // and build.out "out", /p/core/target/c.jar becomes /p/core/out/c.jar and
      // /p/stubs/s/target/s.jar becomes /p/stubs/s/out/s.jar.
      String module = "^(" + java.util.regex.Pattern.quote(ROOT.toString()) + "/[^/]+(/[^/]+)?)/target/";
      Path built = Path.of(path.replaceFirst(module, "$1/" + BUILD_OUT + "/"));
      // Falls back to the listed location when the rewritten file does not exist.
      if (Files.exists(built)) {
        return "reference:file:" + built;
      }
    }
    return location;
  }

  private static List<Object> names(Object list) {
    return ((List<?>) list).stream().map(o -> get(o, "getName")).collect(Collectors.toList());
  }

  private static Class<?> load(String type) throws ClassNotFoundException {
    return bundle(CORE).loadClass(type);
  }

  private static Class<?> load(String bundle, String type) throws ClassNotFoundException {
    return bundle(bundle).loadClass(type);
  }

  private static Bundle bundle(String name) {
    // Returns the first bundle with that symbolic name, and throws when none is installed.
    return Stream.of(framework.getBundleContext().getBundles()).filter(b -> name.equals(b.getSymbolicName())).findFirst()
        .orElseThrow(() -> new IllegalStateException("no bundle " + name));
  }

  private static Object get(Object target, String method) {
    try {
      // Wraps checked exceptions so that the call can be used inside lambdas and streams.
      return call(target, method);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** Calls the public method of that name and arity, static when the target is a class. */
  private static Object call(Object target, String method, Object... args) throws Exception {
    // getMethods includes inherited public methods; the first one with a matching name, arity and
    // argument types is invoked, so overloads of the same arity are picked in getMethods order.
    Class<?> type = target instanceof Class<?> ? (Class<?>) target : target.getClass();
    for (Method m : type.getMethods()) {
      if (m.getName().equals(method) && m.getParameterCount() == args.length && accepts(m.getParameterTypes(), args)) {
        // setAccessible lets a public method declared on a non-public implementation class be
        // invoked.
        m.setAccessible(true);
        return m.invoke(target instanceof Class<?> ? null : target, args);
      }
    }
    throw new NoSuchMethodException(type.getName() + "." + method);
  }

  private static boolean accepts(Class<?>[] types, Object[] args) {
    for (int i = 0; i < types.length; i++) {
      // Only int and boolean parameters are matched against their boxed types; a null argument
      // fits any parameter.
      Class<?> type = types[i] == int.class ? Integer.class : types[i] == boolean.class ? Boolean.class : types[i];
      if (args[i] != null && !type.isInstance(args[i])) {
        return false;
      }
    }
    return true;
  }
}
