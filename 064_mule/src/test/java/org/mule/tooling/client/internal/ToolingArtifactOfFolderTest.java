/*
 * Builds real applications and domains through DefaultToolingRuntimeClient from folders and jars
 * written into a temporary directory. The tests check the parsed configuration, names, versions,
 * domain parenting, plug-in class loaders, remote deployment through a mocked agent, and cleanup
 * on dispose. Before each test, newClient makes a fresh registry over an empty container class
 * loader, plus a client holding application and domain caches. Helpers write a descriptor, pom and
 * config XML into a folder, can add plug-in jars under its repository folder, or zip the folder
 * into a jar. AgentContext lets one test build DefaultDomain and DefaultApplication directly with
 * a mocked RuntimeToolingService.
 */
package org.mule.tooling.client.internal;

import static java.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.maven.client.api.MavenClient;
import org.mule.runtime.api.component.TypedComponentIdentifier.ComponentType;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.deployment.model.api.plugin.resolver.PluginDependenciesResolver;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.runtime.module.artifact.api.classloader.MuleArtifactClassLoader;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.client.api.exception.MissingToolingConfigurationException;
import org.mule.tooling.client.api.exception.ToolingArtifactNotFoundException;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.internal.application.Application;
import org.mule.tooling.client.internal.application.ApplicationClassLoaderFactory;
import org.mule.tooling.client.internal.application.ArtifactResources;
import org.mule.tooling.client.internal.application.DefaultApplication;
import org.mule.tooling.client.internal.application.DefaultDomain;
import org.mule.tooling.client.internal.application.Domain;
import org.mule.tooling.client.internal.application.DomainClassLoaderFactory;
import org.mule.tooling.client.internal.dsl.DslSyntaxServiceCache;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.service.ServiceRegistry;

/**
 * The client makes applications and domains from their folders (or packaged jars): descriptor, class loader over their
 * plug-ins, configuration model, deployment to the agent's runtime, disposal.
 */
class ToolingArtifactOfFolderTest {

  /**
   * Matches the coordinates domain() writes: org.example, shared-domain, 1.0.0, with the
   * mule-domain classifier and provided scope. An application given a domain id must declare it.
   */
  private static final String DOMAIN_DEPENDENCY = """
      <dependency><groupId>org.example</groupId><artifactId>shared-domain</artifactId><version>1.0.0</version>
        <classifier>mule-domain</classifier><scope>provided</scope></dependency>""";

  @TempDir
  Path dir;

  /**
   * Recreated before each test, so work folders and caches do not carry over.
   */
  private MuleArtifactResourcesRegistry registry;
  private DefaultToolingRuntimeClient client;
  private final Map<String, String> properties = new HashMap<>();

  @BeforeEach
  void newClient() {
    // The container class loader has no URLs and delegates to the test's class loader; the
    // registry works in dir/work.
    registry = new MuleArtifactResourcesRegistry(Optional.empty(),
                                                 new MuleArtifactClassLoader("container", null, new URL[0],
                                                                             getClass().getClassLoader()),
                                                 dir.resolve("work").toFile());
    // The application and domain caches are real, so fetchArtifact can find what newArtifact made;
    // the other collaborators are mocks or empty.
    client = new DefaultToolingRuntimeClient(mock(MavenClient.class), mock(Serializer.class), Optional.empty(),
                                             mock(MuleRuntimeExtensionModelProvider.class), registry, new ApplicationCache(),
                                             new DomainCache(), Optional.empty(), Optional.empty(), Optional.empty(),
                                             new DslSyntaxServiceCache(), mock(ServiceRegistry.class));
    // Passed to every artifact; one test checks that the application keeps this same instance.
    properties.put("env", "dev");
  }

  @Test
  void applicationIsMadeFromItsPackagedJarAndDisposedWithItsCopy() throws Exception {
    // The application folder is zipped into hello-app.jar and handed over by that jar's URL.
    File app = jar(application("hello-app", ""));

    // A null parent id makes an application with no domain.
    Application application = (Application) client.newArtifact(app.toURI().toURL(), properties, null);

    // The single flow hello is the only top-level component.
    List<ComponentAst> components = application.getApplicationModel().getMuleApplicationModel().topLevelComponentsStream()
        .collect(toList());
    assertEquals(1, components.size());
    ComponentAst flow = components.get(0);
    assertEquals(ComponentType.FLOW, flow.getComponentType());
    assertEquals(Optional.of("hello"), flow.getComponentId());
    ComponentAst logger = flow.directChildrenStream().findFirst().get();
    assertEquals("mule:logger", logger.getIdentifier().toString());
    // The logger's location is the flow name, then processors, then its index 0.
    assertEquals("hello/processors/0", logger.getLocation().getLocation());
    // doc:name ends up among the component's doc attributes under the key name.
    assertEquals("Say hello", logger.getMetadata().getDocAttributes().get("name"));
    // The same map instance, not a copy.
    assertSame(properties, application.getProperties());
    assertEquals("hello-app", application.getArtifactName());
    // 4.4.0 comes from minMuleVersion in mule-artifact.json.
    assertEquals("4.4.0", application.getMinMuleVersion().toString());
    // The new application is registered under its id, so fetching it returns the same object.
    assertSame(application, client.fetchArtifact(application.getId()));

    // For a jar, the descriptor's root folder is an unpacked copy; dispose deletes that copy but
    // leaves the jar itself.
    File unzipped = application.getDescriptor().getRootFolder();
    assertTrue(new File(unzipped, "hello.xml").isFile());
    application.dispose();
    assertFalse(unzipped.exists());
    assertTrue(app.isFile());
  }

  @Test
  void applicationIsMadeInsideTheDomainOfItsParentId() throws Exception {
    // domain() writes shared-domain with no plug-ins, and the application declares it through
    // DOMAIN_DEPENDENCY.
    File domainFolder = domain("");
    File appFolder = application("hello-app", DOMAIN_DEPENDENCY);

    Domain domain = (Domain) client.newArtifact(domainFolder.toURI().toURL(), properties, null);
    // Passing the domain's id as the parent ties the application to that domain.
    Application application = (Application) client.newArtifact(appFolder.toURI().toURL(), properties, domain.getId());

    assertSame(domain, application.getDomain().get());
    assertSame(domain, client.fetchArtifact(domain.getId()));
    assertEquals(Optional.of("sharedObject"), domain.getApplicationModel().getMuleApplicationModel().topLevelComponentsStream()
        .findFirst().get().getComponentId());
    // Both the application's model wrapper and its inner AST point to the domain's matching
    // objects as parents.
    assertSame(domain.getApplicationModel(), application.getApplicationModel().getParent().get());
    assertSame(domain.getApplicationModel().getMuleApplicationModel(),
               application.getApplicationModel().getMuleApplicationModel().getParent().get());

    application.dispose();
    // Unlike a jar, a folder is used in place and survives dispose.
    assertTrue(new File(appFolder, "hello.xml").isFile(), "a folder given by its URL is used where it is, and kept");
  }

  @Test
  void parentMustBeAKnownDomainThatTheApplicationDeclares() throws Exception {
    Domain domain = (Domain) client.newArtifact(domain("").toURI().toURL(), properties, null);
    URL appWithoutDomain = application("hello-app", "").toURI().toURL();

    // The domain id is known, but the application lacks the domain dependency, so the cause of the
    // thrown exception explains the mismatch.
    ToolingException mismatch =
        assertThrows(ToolingException.class, () -> client.newArtifact(appWithoutDomain, properties, domain.getId()));
    assertTrue(mismatch.getCause().getMessage().startsWith("Error while creating application: it declares no domain"));
    // An id absent from the domain cache throws ToolingArtifactNotFoundException with the id in
    // its message, and fetchArtifact does the same.
    ToolingArtifactNotFoundException unknown =
        assertThrows(ToolingArtifactNotFoundException.class, () -> client.newArtifact(appWithoutDomain, properties, "nope"));
    assertEquals("ToolingArtifact not found in Domain's cache for id: nope", unknown.getMessage());
    assertThrows(ToolingArtifactNotFoundException.class, () -> client.fetchArtifact("nope"));
  }

  @Test
  void pluginsOfTheDomainAreLeftOutOfTheApplicationsOwnRegion() throws Exception {
    // The domain declares shared-connector, and its jar is also placed in the domain's repository
    // folder.
    File domainFolder = domain(plugin("org.example", "shared-connector"));
    plugin(domainFolder, "shared-connector");
    // The application declares the domain and both connectors, and its folder holds both jars.
    File appFolder = application("hello-app", DOMAIN_DEPENDENCY + plugin("org.example", "shared-connector")
        + plugin("org.example", "own-connector"));
    plugin(appFolder, "shared-connector");
    plugin(appFolder, "own-connector");

    Domain domain = (Domain) client.newArtifact(domainFolder.toURI().toURL(), properties, null);
    DefaultApplication application = (DefaultApplication) client.newArtifact(appFolder.toURI().toURL(), properties, domain.getId());

    // The application's own class loader lists only own-connector, while its full plug-in list
    // holds both, shared-connector first.
    assertEquals(List.of("own-connector"), pluginNames(application.getArtifactClassLoader().getArtifactPluginClassLoaders()));
    assertEquals(List.of("shared-connector", "own-connector"), pluginNames(application.getArtifactPluginClassLoaders()));
    // The application's region class loader has the domain's region class loader as its parent.
    assertSame(domain.getArtifactClassLoader().getRegionClassLoader(),
               application.getArtifactClassLoader().getRegionClassLoader().getParent());

    // absent-connector is declared but no jar is written for it, so creation throws
    // ToolingException with the message that names the URL.
    File missingPlugin = application("broken-app", plugin("org.example", "absent-connector"));
    ToolingException error = assertThrows(ToolingException.class,
                                          () -> client.newArtifact(missingPlugin.toURI().toURL(), properties, null));
    assertTrue(error.getMessage().startsWith("Error while creating application from url"));
  }

  @Test
  void applicationIsDeployedOnceInsideItsDomainAndBothAreUndeployedOnDispose() throws Exception {
    // Built directly rather than through the client, so the context can hand out the mocked agent.
    RuntimeToolingService agent = mock(RuntimeToolingService.class);
    ToolingArtifactContext context = new AgentContext(agent);
    File domainFolder = domain("");
    File appFolder = application("hello-app", DOMAIN_DEPENDENCY);
    // ArtifactResources made from folder URLs; the verifications below expect the agent to receive
    // these exact folders.
    DefaultDomain domain = new DefaultDomain("d", new ArtifactResources("d", domainFolder.toURI().toURL()),
                                             registry.getDomainDescriptorFactory().create(domainFolder, Optional.empty()),
                                             context, properties);
    DefaultApplication application =
        new DefaultApplication("a", new ArtifactResources("a", appFolder.toURI().toURL()),
                               registry.getApplicationDescriptorFactory().create(appFolder, Optional.empty()), domain, context,
                               properties, true);
    // The stubs accept any File, but deployApplication only answers when given remote-domain, the
    // id deployDomain returns.
    when(agent.deployDomain(eq("d"), any(File.class), eq(properties))).thenReturn("remote-domain");
    when(agent.deployApplication(eq("a"), any(File.class), eq("remote-domain"), eq(properties))).thenReturn("remote-app");

    // The callback returns the remote id it receives, so the result shows the id the agent
    // assigned.
    assertEquals("remote-app", application.evaluateWithRemoteApplication((id, service) -> id));
    assertEquals("remote-app", application.evaluateWithRemoteApplication((id, service) -> id));
    // Two evaluations still deploy the application and its domain once each, from the original
    // folders.
    verify(agent, times(1)).deployApplication(eq("a"), eq(appFolder), eq("remote-domain"), eq(properties));
    verify(agent, times(1)).deployDomain(eq("d"), eq(domainFolder), eq(properties));

    // Disposing the application undeploys both the remote application and the remote domain, each
    // by its remote id.
    application.dispose();
    verify(agent).disposeApplication("remote-app");
    verify(agent).disposeDomain("remote-domain");
  }

  @Test
  void remoteCallsNeedAnAgentConfiguration() throws Exception {
    // The client from newClient has no AgentContext, and evaluating remotely is expected to throw
    // MissingToolingConfigurationException.
    Application application = (Application) client.newArtifact(application("hello-app", "").toURI().toURL(), properties, null);

    assertThrows(MissingToolingConfigurationException.class,
                 () -> application.evaluateWithRemoteApplication((id, service) -> id));
  }

  /**
   * Artifact ids of the plug-ins, in class-loader order.
   */
  private static List<String> pluginNames(List<ArtifactClassLoader> classLoaders) {
    return classLoaders.stream().map(classLoader -> classLoader.getArtifactDescriptor().getBundleDescriptor().getArtifactId())
        .collect(toList());
  }

  /**
   * Writes dir/name with a descriptor, a pom, and a hello.xml holding one flow hello with one
   * logger; the dependencies string is pasted into the pom.
   */
  private File application(String name, String dependencies) throws IOException {
    File folder = Files.createDirectories(dir.resolve(name)).toFile();
    // configs names hello.xml as the config file to parse, and minMuleVersion is what
    // getMinMuleVersion later reports.
    write(folder, "mule-artifact.json", "{\"name\": \"" + name + "\", \"minMuleVersion\": \"4.4.0\", \"configs\": [\"hello.xml\"]}");
    write(folder, "pom.xml", pom(name, "mule-application", dependencies));
    write(folder, "hello.xml", """
        <mule xmlns="http://www.garletia.org/schema/mule/core" xmlns:doc="http://www.garletia.org/schema/mule/documentation">
          <flow name="hello">
            <logger doc:name="Say hello" message="hello"/>
          </flow>
        </mule>""");
    return folder;
  }

  private File domain(String dependencies) throws IOException {
    // Always the folder shared-domain, which matches the artifactId in DOMAIN_DEPENDENCY; a second
    // call in the same test writes into the same folder.
    File folder = Files.createDirectories(dir.resolve("shared-domain")).toFile();
    write(folder, "mule-artifact.json", "{\"minMuleVersion\": \"4.4.0\"}");
    write(folder, "pom.xml", pom("shared-domain", "mule-domain", dependencies));
    write(folder, "mule-domain-config.xml", """
        <domain:mule-domain xmlns="http://www.mulesoft.org/schema/mule/core"
                            xmlns:domain="http://www.mulesoft.org/schema/mule/ee/domain">
          <object name="sharedObject" class="java.lang.Object"/>
        </domain:mule-domain>""");
    return folder;
  }

  /**
   * Minimal pom with groupId org.example and version 1.0.0; an empty dependencies string leaves
   * the element empty.
   */
  private static String pom(String artifactId, String packaging, String dependencies) {
    return "<project><modelVersion>4.0.0</modelVersion><groupId>org.example</groupId><artifactId>" + artifactId
        + "</artifactId><version>1.0.0</version><packaging>" + packaging + "</packaging><dependencies>" + dependencies
        + "</dependencies></project>";
  }

  /**
   * A mule-plugin dependency at version 1.0.0; the jar written by plugin(File, String) only
   * matches it when groupId is org.example.
   */
  private static String plugin(String groupId, String artifactId) {
    return "<dependency><groupId>" + groupId + "</groupId><artifactId>" + artifactId
        + "</artifactId><version>1.0.0</version><classifier>mule-plugin</classifier></dependency>";
  }

  /** The plug-in's jar in the artifact's repository folder. */
  private static void plugin(File artifactFolder, String artifactId) throws IOException {
    // Maven layout for group org.example, version 1.0.0 and classifier mule-plugin, so only a
    // dependency with those values finds this jar.
    File jar = new File(artifactFolder, "repository/org/example/" + artifactId + "/1.0.0/" + artifactId + "-1.0.0-mule-plugin.jar");
    Files.createDirectories(jar.getParentFile().toPath());
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
      out.putNextEntry(new ZipEntry("META-INF/mule-artifact/mule-artifact.json"));
      // The plug-in's descriptor is an empty JSON object.
      out.write("{}".getBytes());
    }
  }

  /**
   * Zips every regular file under the folder into dir/name.jar, with entry paths relative to the
   * folder.
   */
  private File jar(File folder) throws IOException {
    File jar = dir.resolve(folder.getName() + ".jar").toFile();
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)); Stream<Path> files = Files.walk(folder.toPath())) {
      // Casting the iterator method to Iterable permits a for-each loop, so the checked
      // IOException from readAllBytes can propagate, which a forEach lambda would not allow.
      for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        // Zip entry names use '/' separators, so the platform separator is replaced.
        out.putNextEntry(new ZipEntry(folder.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
        out.write(Files.readAllBytes(file));
      }
    }
    return jar;
  }

  private static void write(File folder, String name, String content) throws IOException {
    Files.writeString(new File(folder, name).toPath(), content);
  }

  /** The client's resources, with the agent of the test. */
  private class AgentContext implements ToolingArtifactContext {

    /**
     * Set once in the constructor; the domain and application built in that test share this
     * context and so the same agent.
     */
    private final RuntimeToolingService agent;
    /**
     * An unstubbed extension-model provider, created per context.
     */
    private final MuleRuntimeExtensionModelProvider provider = mock(MuleRuntimeExtensionModelProvider.class);

    AgentContext(RuntimeToolingService agent) {
      this.agent = agent;
    }

    @Override
    public PluginDependenciesResolver getPluginDependenciesResolver() {
      // The dependency resolver and class-loader factories come from the registry made in
      // newClient.
      return registry.getPluginDependenciesResolver();
    }

    @Override
    public ApplicationClassLoaderFactory getApplicationClassLoaderFactory() {
      return registry.getApplicationClassLoaderFactory();
    }

    @Override
    public DomainClassLoaderFactory getDomainClassLoaderFactory() {
      return registry.getDomainClassLoaderFactory();
    }

    @Override
    public MuleRuntimeExtensionModelProvider getMuleRuntimeExtensionModelProvider() {
      return provider;
    }

    @Override
    public RuntimeToolingService getRuntimeToolingService() {
      return agent;
    }
  }
}
