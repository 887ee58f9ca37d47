/*
 * Tests DefaultToolingRuntimeClient against mocked caches, descriptor factories, Maven client and
 * service registry, with no real runtime behind it. Each test stubs only the collaborators its
 * path needs, builds the client with the same constructor call, then creates, fetches or disposes
 * a ToolingArtifact and checks which cache was consulted or invalidated. Cache stubs either return
 * a mock directly, which skips the client's loading code, or run the Callable the client passes
 * in, which sends control through that loading code so its exceptions surface. before() runs first
 * in every test and fixes the artifact locations and the expression-language service stubs.
 */
package org.mule.tooling.client.internal;

import static java.util.Optional.empty;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.notNullValue;
import static org.hamcrest.core.Is.is;
import static org.junit.Assert.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import io.qameta.allure.Description;
import io.qameta.allure.Feature;
import io.qameta.allure.Story;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.maven.client.api.MavenClient;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.runtime.api.deployment.meta.MuleApplicationModel;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.el.ExpressionLanguageCapabilitiesService;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.module.artifact.api.descriptor.ApplicationDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.BundleDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.DomainDescriptor;
import org.mule.runtime.module.deployment.impl.internal.artifact.AbstractDeployableDescriptorFactory;
import org.mule.runtime.module.deployment.impl.internal.domain.DomainDescriptorFactory;
import org.mule.tooling.client.api.artifact.ToolingArtifact;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingRequest;
import org.mule.tooling.client.api.exception.MissingToolingConfigurationException;
import org.mule.tooling.client.api.exception.ToolingArtifactNotFoundException;
import org.mule.tooling.client.internal.application.Application;
import org.mule.tooling.client.internal.application.ArtifactResources;
import org.mule.tooling.client.internal.application.DefaultApplication;
import org.mule.tooling.client.internal.application.Domain;
import org.mule.tooling.client.internal.dsl.DslSyntaxServiceCache;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.service.ServiceRegistry;

@RunWith(MockitoJUnitRunner.class)
@Feature("ToolingRuntimeClient")
@Story("Tooling Runtime Client configuration")
public class DefaultToolingRuntimeClientTestCase {

    /**
     * Used both as the DefaultApplication id and as the ArtifactResources id in the connectivity
     * test, so the two agree.
     */
    public static final String ARTIFACT_ID = "id";
    @Mock
    private MavenClient mavenClient;

    @Mock
    private Domain domain;

    @Mock
    private Application application;

    @Mock
    private MuleRuntimeExtensionModelProvider muleRuntimeExtensionModelProvider;

    @Mock
    private MuleArtifactResourcesRegistry muleArtifactResourcesRegistry;

    @Mock
    private ApplicationCache applicationCache;

    @Mock
    private DomainCache domainCache;

    @Mock
    private DslSyntaxServiceCache dslSyntaxServiceCache;


    /**
     * Reached only through muleArtifactResourcesRegistry.getApplicationDescriptorFactory(), so
     * tests must stub that getter before the factory's create() can be called.
     */
    @Mock
    private AbstractDeployableDescriptorFactory<MuleApplicationModel, ApplicationDescriptor> toolingApplicationDescriptorFactory;

    @Mock
    private DomainDescriptorFactory domainDescriptorFactory;

    @Mock
    private ApplicationDescriptor applicationDescriptor;

    @Mock
    private DomainDescriptor domainDescriptor;

    @Mock
    private Serializer serializer;

    @Mock
    private ServiceRegistry serviceRegistry;

    @Mock
    private ExpressionLanguage expressionLanguage;

    @Mock
    private ExpressionLanguageMetadataService expressionLanguageMetadataService;

    @Mock
    private ExpressionLanguageCapabilitiesService expressionLanguageCapabilitiesService;

    /**
     * Supplies empty fallback folders when the classpath resources are missing; JUnit deletes them
     * after each test.
     */
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    /**
     * expect() calls must be made before the statement that throws; nothing after the throwing
     * statement in a test runs.
     */
    @Rule
    public ExpectedException expectedException = ExpectedException.none();
    private File appLocation;
    private File appWithDomainLocation;
    private File domainLocation;

    @Before
    public void before() {
        // Use classloader resources by default, but fallback to temp folders if not found
        appLocation = FileUtils.toFile(getClass().getClassLoader().getResource("applications/email"));
        appWithDomainLocation = FileUtils.toFile(getClass().getClassLoader().getResource("applications/datasense-with-domain"));
        domainLocation = FileUtils.toFile(getClass().getClassLoader().getResource("domains/datasense-domain"));

        // Fallback: if any resource is missing, use a temp folder
        if (appLocation == null) {
            // newFolder throws IOException, which before() cannot declare, so it is rethrown
            // unchecked; a fallback folder is empty, so tests rely on the mocked descriptor
            // factories rather than on its contents.
            try {
                appLocation = temporaryFolder.newFolder("email");
            } catch (Exception e) {
                throw new RuntimeException("Failed to create temporary app location", e);
            }
        }
        // Same fallback for the application whose descriptor names a parent domain.
        if (appWithDomainLocation == null) {
            try {
                appWithDomainLocation = temporaryFolder.newFolder("datasense-with-domain");
            } catch (Exception e) {
                throw new RuntimeException("Failed to create temporary app with domain location", e);
            }
        }
        // Same fallback for the domain folder, which
        // newToolingArtifactForApplicationDependsOnDomain also hands back as the resolved domain
        // bundle URI.
        if (domainLocation == null) {
            try {
                domainLocation = temporaryFolder.newFolder("datasense-domain");
            } catch (Exception e) {
                throw new RuntimeException("Failed to create temporary domain location", e);
            }
        }

        // Mock ServiceRegistry to return mocks for expression language services
        when(serviceRegistry.getExpressionLanguageMetadataService()).thenReturn(expressionLanguageMetadataService);
        when(serviceRegistry.getExpressionLanguageCapabilitiesService()).thenReturn(expressionLanguageCapabilitiesService);
    }

    @Test
    @Description("Validates that a new ToolingArtifact is created when not present in cache")
    public void newToolingArtifact() throws IOException {
        // Registry gives the factory, the factory gives the mocked descriptor, and an empty domain
        // descriptor keeps the client on the no-parent path.
        when(muleArtifactResourcesRegistry.getApplicationDescriptorFactory()).thenReturn(toolingApplicationDescriptorFactory);
        when(toolingApplicationDescriptorFactory.create(any(File.class), any(Optional.class))).thenReturn(applicationDescriptor);
        when(applicationDescriptor.getDomainDescriptor()).thenReturn(Optional.empty());
        when(application.getDomain()).thenReturn(Optional.empty());
        // Returning the mock straight from the cache means the client's Callable is never invoked,
        // so no real application is built.
        when(applicationCache.getApplication(any(String.class), any(Callable.class))).thenReturn(application);

        // The client takes its collaborators by constructor; the empty Optionals leave those
        // optional dependencies absent, and every test builds it the same way.
        DefaultToolingRuntimeClient toolingRuntimeClient = new DefaultToolingRuntimeClient(mavenClient, serializer, Optional.empty(), muleRuntimeExtensionModelProvider, muleArtifactResourcesRegistry, applicationCache, domainCache, Optional.empty(), Optional.empty(), Optional.empty(), dslSyntaxServiceCache, serviceRegistry);
        ToolingArtifact toolingArtifact = toolingRuntimeClient.newToolingArtifact(appLocation.toURI().toURL(), Collections.emptyMap());

        assertThat(toolingArtifact, is(notNullValue()));
        // verify without a count means exactly one lookup, so a second cache hit during creation
        // would fail the test.
        verify(applicationCache).getApplication(any(String.class), any(Callable.class));
    }

    @Test
    @Description("Validates that a ToolingArtifact is invalidated from application cache whenever is disposed")
    public void onDisposeToolingArtifactIsInvalidatedFromApplicationCache() throws IOException {
        when(muleArtifactResourcesRegistry.getApplicationDescriptorFactory()).thenReturn(toolingApplicationDescriptorFactory);
        when(toolingApplicationDescriptorFactory.create(any(File.class), any(Optional.class))).thenReturn(applicationDescriptor);
        when(applicationDescriptor.getDomainDescriptor()).thenReturn(Optional.empty());
        when(application.getDomain()).thenReturn(Optional.empty());
        when(applicationCache.getApplication(any(String.class), any(Callable.class))).thenReturn(application);
        // Built after the stubs so that newToolingArtifact sees them on its first call.
        DefaultToolingRuntimeClient toolingRuntimeClient = new DefaultToolingRuntimeClient(mavenClient, serializer, Optional.empty(), muleRuntimeExtensionModelProvider, muleArtifactResourcesRegistry, applicationCache, domainCache, Optional.empty(), Optional.empty(), Optional.empty(), dslSyntaxServiceCache, serviceRegistry);
        ToolingArtifact toolingArtifact = toolingRuntimeClient.newToolingArtifact(appLocation.toURI().toURL(), Collections.emptyMap());

        assertThat(toolingArtifact, is(notNullValue()));

        // getId() is read once here and once in the verify below; both must return the same id for
        // the match to hold.
        doNothing().when(applicationCache).invalidate(toolingArtifact.getId());
        // Disposing is expected to remove this artifact's entry from the application cache, not
        // from the domain cache.
        toolingArtifact.dispose();

        verify(applicationCache).getApplication(any(String.class), any(Callable.class));
        verify(applicationCache).invalidate(toolingArtifact.getId());
    }

    @Test
    @Description("Validates that a ToolingArtifact for an application cannot be created if the parentId doesn't reference to an existing domain in cache")
    public void referenceDomainIdDoesNotExists() throws IOException {
        // Runs the client's own loader (argument index 1) instead of returning a canned domain, so
        // the lookup of a parent id that nothing created can fail the way the real client fails.
        when(domainCache.getDomain(any(String.class), any(Callable.class)))
                .then(invocationOnMock -> {
                    Callable<ToolingArtifact> callable = (Callable<ToolingArtifact>) invocationOnMock.getArguments()[1];
                    return callable.call();
                });

        DefaultToolingRuntimeClient toolingRuntimeClient = new DefaultToolingRuntimeClient(mavenClient, serializer, Optional.empty(), muleRuntimeExtensionModelProvider, muleArtifactResourcesRegistry, applicationCache, domainCache, Optional.empty(), Optional.empty(), Optional.empty(), dslSyntaxServiceCache, serviceRegistry);
        expectedException.expect(ToolingArtifactNotFoundException.class);
        // The message must end with the parent id passed below, so a change in the client's
        // wording breaks this test.
        expectedException.expectMessage("ToolingArtifact not found in Domain's cache for id: invalidId");
        // The third argument is the parent id; no domain for it was ever stored, so this call is
        // expected to throw.
        toolingRuntimeClient.newToolingArtifact(appLocation.toURI().toURL(), Collections.emptyMap(), "invalidId");
    }

    @Test
    @Description("Validates that a new ToolingArtifact for application and the dependent domain")
    public void newToolingArtifactForApplicationDependsOnDomain() throws IOException {
        // Both descriptor factories are stubbed because this path loads the application and then
        // its domain.
        when(muleArtifactResourcesRegistry.getDomainDescriptorFactory()).thenReturn(domainDescriptorFactory);
        when(domainDescriptorFactory.create(any(File.class), any(Optional.class))).thenReturn(domainDescriptor);
        when(muleArtifactResourcesRegistry.getApplicationDescriptorFactory()).thenReturn(toolingApplicationDescriptorFactory);
        when(toolingApplicationDescriptorFactory.create(any(File.class), any(Optional.class))).thenReturn(applicationDescriptor);
        // The application descriptor reports this domain dependency, which makes the client look
        // the domain bundle up through Maven.
        BundleDescriptor domainBundleDescriptor = new BundleDescriptor.Builder()
                .setGroupId("org.mule.test")
                .setArtifactId("datasense-domain")
                .setVersion("1.0.0")
                .setClassifier("mule-domain")
                .setType("jar")
                .build();
        Optional<BundleDescriptor> optionalDomainDescriptor = Optional.of(domainBundleDescriptor);
        when(applicationDescriptor.getDomainDescriptor()).thenReturn(optionalDomainDescriptor);

        when(domainCache.getDomain(any(String.class), any(Callable.class))).thenReturn(domain);
        when(applicationCache.getApplication(any(String.class), any(Callable.class))).thenReturn(application);
        when(application.getDomain()).thenReturn(Optional.of(domain));

        BundleDependency domainBundleDependency = mock(BundleDependency.class);
        // The stub matches only an equal Maven BundleDescriptor built from the same five
        // coordinates; if the client maps any coordinate differently, the lookup gets no stubbed
        // dependency.
        when(mavenClient.resolveBundleDescriptor(new org.mule.maven.pom.parser.api.model.BundleDescriptor.Builder()
                .setGroupId(domainBundleDescriptor.getGroupId())
                .setArtifactId(domainBundleDescriptor.getArtifactId())
                .setVersion(domainBundleDescriptor.getVersion())
                .setClassifier(domainBundleDescriptor.getClassifier().get())
                .setType(domainBundleDescriptor.getType())
                .build()))
                .thenReturn(domainBundleDependency);
        // The resolved bundle points at the domain folder, so the client can load the domain from
        // local disk.
        when(domainBundleDependency.getBundleUri()).thenReturn(domainLocation.toURI());

        DefaultToolingRuntimeClient toolingRuntimeClient = new DefaultToolingRuntimeClient(mavenClient, serializer, Optional.empty(), muleRuntimeExtensionModelProvider, muleArtifactResourcesRegistry, applicationCache, domainCache, Optional.empty(), Optional.empty(), Optional.empty(), dslSyntaxServiceCache, serviceRegistry);
        ToolingArtifact toolingArtifact = toolingRuntimeClient.newToolingArtifact(appWithDomainLocation.toURI().toURL(), Collections.emptyMap());

        assertThat(toolingArtifact, is(notNullValue()));
        // A parent is present only because application.getDomain() was stubbed to return the mock
        // domain.
        assertThat(toolingArtifact.getParent().isPresent(), is(true));
        verify(applicationCache).getApplication(any(String.class), any(Callable.class));
        // Creating the application must also go through the domain cache exactly once.
        verify(domainCache).getDomain(any(String.class), any(Callable.class));
    }

    @Test
    @Description("Validates that a ToolingArtifact is invalidated from domain cache whenever is disposed")
    public void onDisposeToolingArtifactIsInvalidatedFromToolingCache() throws MalformedURLException {
        // Only the domain factory is stubbed; the test expects a domain location to be routed to
        // the domain cache rather than the application cache.
        when(muleArtifactResourcesRegistry.getDomainDescriptorFactory()).thenReturn(domainDescriptorFactory);
        when(domainDescriptorFactory.create(any(File.class), any(Optional.class))).thenReturn(domainDescriptor);

        when(domainCache.getDomain(any(String.class), any(Callable.class))).thenReturn(domain);

        DefaultToolingRuntimeClient toolingRuntimeClient = new DefaultToolingRuntimeClient(mavenClient, serializer, Optional.empty(), muleRuntimeExtensionModelProvider, muleArtifactResourcesRegistry, applicationCache, domainCache, Optional.empty(), Optional.empty(), Optional.empty(), dslSyntaxServiceCache, serviceRegistry);
        ToolingArtifact toolingArtifact = toolingRuntimeClient.newToolingArtifact(domainLocation.toURI().toURL(), Collections.emptyMap());

        assertThat(toolingArtifact, is(notNullValue()));

        // Same id-based invalidation check as the application case, against domainCache instead.
        doNothing().when(domainCache).invalidate(toolingArtifact.getId());
        toolingArtifact.dispose();

        verify(domainCache).getDomain(any(String.class), any(Callable.class));
        verify(domainCache).invalidate(toolingArtifact.getId());
    }

    @Test
    @Description("Validates that a ToolingArtifact can be fetched and the application context is set")
    public void fetchToolingArtifact() throws IOException {
        // Random UUIDs make the two ids distinct, so the parent-id assertion cannot pass by
        // accident.
        String applicationId = UUID.randomUUID().toString();
        String domainId = UUID.randomUUID().toString();
        when(domain.getId()).thenReturn(domainId);
        // The single-argument lookup is a read-only query; it reports no cached domain.
        when(domainCache.getDomain(anyString())).thenReturn(empty());
        // eq(applicationId) restricts the stub to this id, so a lookup under any other key gets no
        // application.
        when(applicationCache.getApplication(eq(applicationId), any(Callable.class))).thenReturn(application);

        when(application.getDomain()).thenReturn(Optional.of(domain));


        DefaultToolingRuntimeClient toolingRuntimeClient = new DefaultToolingRuntimeClient(mavenClient, serializer, Optional.empty(), muleRuntimeExtensionModelProvider, muleArtifactResourcesRegistry, applicationCache, domainCache, Optional.empty(), Optional.empty(), Optional.empty(), dslSyntaxServiceCache, serviceRegistry);
        // fetchToolingArtifact looks the id up in the application cache; no descriptor factory is
        // stubbed, so nothing is loaded from disk.
        ToolingArtifact toolingArtifact = toolingRuntimeClient.fetchToolingArtifact(applicationId);

        // The artifact's id must match the requested id, and its parent id must come from
        // domain.getId().
        assertThat(toolingArtifact.getId(), equalTo(applicationId));
        assertThat(toolingArtifact.getParent().isPresent(), is(true));
        assertThat(toolingArtifact.getParent().get().getId(), equalTo(domainId));

        verify(applicationCache).getApplication(any(String.class), any(Callable.class));
        // Fetching must attach a ToolingArtifactContext to the cached application.
        verify(application).setContext(any(ToolingArtifactContext.class));
    }

    @Test
    @Description("Validates that a ToolingArtifact is fetched and no longer in cache an exception is thrown")
    public void fetchToolingArtifactMissedCache() throws IOException {
        String applicationId = UUID.randomUUID().toString();
        when(domainCache.getDomain(anyString())).thenReturn(empty());

        // Running the Callable simulates a cache miss: the client's loader for a fetch has nothing
        // to load, so it is expected to throw ToolingArtifactNotFoundException.
        when(applicationCache.getApplication(eq(applicationId), any(Callable.class))).then(
                invocationOnMock -> {
                    Callable<ToolingArtifact> callable = (Callable<ToolingArtifact>) invocationOnMock.getArguments()[1];
                    return callable.call();
                });

        DefaultToolingRuntimeClient toolingRuntimeClient = new DefaultToolingRuntimeClient(mavenClient, serializer, Optional.empty(), muleRuntimeExtensionModelProvider, muleArtifactResourcesRegistry, applicationCache, domainCache, Optional.empty(), Optional.empty(), Optional.empty(), dslSyntaxServiceCache, serviceRegistry);
        expectedException.expect(ToolingArtifactNotFoundException.class);
        toolingRuntimeClient.fetchToolingArtifact(applicationId);
    }

    @Test
    @Description("Checks that when tooling artifact has to be deployed due to a connectivity testing request if no configuration for the remote tooling service is set an exception is thrown")
    public void shouldFailWhenTryingToConnectWithoutConfiguration() throws Exception {
        // A real context with an empty agent configuration is the state that the connectivity call
        // should reject.
        DefaultToolingArtifactContext context = new DefaultToolingArtifactContext(muleArtifactResourcesRegistry);
        context.setAgentConfiguration(Optional.empty());
        when(muleArtifactResourcesRegistry.getApplicationDescriptorFactory()).thenReturn(toolingApplicationDescriptorFactory);
        when(toolingApplicationDescriptorFactory.create(any(File.class), any(Optional.class))).thenReturn(applicationDescriptor);
        when(applicationDescriptor.getDomainDescriptor()).thenReturn(Optional.empty());
        // A real DefaultApplication is used so that connectivityTestingService() runs its own code
        // against the context above instead of a mock's default.
        DefaultApplication defaultApplication = new DefaultApplication(ARTIFACT_ID, new ArtifactResources(ARTIFACT_ID, appLocation.toURI().toURL()), applicationDescriptor, null, context, Collections.emptyMap(), false);
        // Every application cache lookup returns this instance, so the artifact built below wraps
        // it.
        when(applicationCache.getApplication(any(String.class), any(Callable.class))).thenReturn(defaultApplication);

        DefaultToolingRuntimeClient toolingRuntimeClient = new DefaultToolingRuntimeClient(mavenClient, serializer, Optional.empty(), muleRuntimeExtensionModelProvider, muleArtifactResourcesRegistry, applicationCache, domainCache, Optional.empty(), Optional.empty(), Optional.empty(), dslSyntaxServiceCache, serviceRegistry);
        expectedException.expect(MissingToolingConfigurationException.class);
        // The expected exception is checked across the whole chained statement; it is meant to
        // come from testConnection, not from artifact creation.
        toolingRuntimeClient.newToolingArtifact(appLocation.toURI().toURL(), Collections.emptyMap()).connectivityTestingService().testConnection(new ConnectivityTestingRequest());
    }


}
