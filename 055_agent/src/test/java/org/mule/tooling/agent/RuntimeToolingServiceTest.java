package org.mule.tooling.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import com.garletia.agent.domain.tooling.BundleDescriptor;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewRequest;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewResponse;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataDescriptor;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataTypesDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationName.messageHistory.AgentTrackingNotificationResponse;
import org.mule.tooling.api.request.session.DeclarationSessionCreationRequest;
import org.mule.tooling.api.sampledata.SampleDataMessageModelResult;
import org.mule.tooling.client.api.configuration.agent.proxy.ProxyConfig;
import org.mule.tooling.client.api.configuration.ssl.SslConfiguration;
import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingObjectNotFoundException;
import org.mule.tooling.client.api.connectivity.UnsupportedConnectivityTestingObjectException;
import org.mule.tooling.client.api.exception.DeploymentException;
import org.mule.tooling.client.api.exception.NoSuchApplicationException;
import org.mule.tooling.client.api.exception.ServiceUnavailableException;

/**
 * Unit test for RuntimeToolingService interface using Mockito and a custom implementation
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class RuntimeToolingServiceTest {

    // Constants for test values
    private static final String TEST_APP_ID = "testAppId";
    private static final String TEST_DOMAIN_ID = "testDomainId";
    private static final String TEST_COMPONENT_ID = "testComponentId";
    private static final String TEST_LOCATION = "testLocation";
    private static final String TEST_PROVIDER_NAME = "testProviderName";
    private static final String TEST_SESSION_ID = "testSessionId";
    private static final String TEST_CONFIG_NAME = "testConfigName";
    /**
     * This is compared only by string equality after setMuleVersion; no version parsing happens.
     */
    private static final String TEST_MULE_VERSION = "4.4.0";
    private static final String TEST_AUTH_TOKEN = "testAuthToken";
    /**
     * The timeouts are passed through only; the double never compares or applies them.
     */
    private static final long TEST_TIMEOUT = 5000L;
    private static final long TEST_CONNECT_TIMEOUT = 3000L;
    private static final long TEST_READ_TIMEOUT = 10000L;

    // Mocks for dependencies
    @Mock
    private URL mockUrl;
    /**
     * Mockito creates these fields before setUp, under the silent runner. The double never calls
     * methods on them; they only fill parameters.
     */
    @Mock
    private SslConfiguration mockSslConfiguration;
    @Mock
    private ProxyConfig mockProxyConfig;
    @Mock
    private File mockFile;
    @Mock
    private InputStream mockInputStream;
    @Mock
    private ArtifactDeclaration mockArtifactDeclaration;
    @Mock
    private ParameterizedElementDeclaration mockParameterizedElementDeclaration;
    @Mock
    private ComponentElementDeclaration mockComponentElementDeclaration;
    @Mock
    private DeclarationSessionCreationRequest mockDeclarationSessionCreationRequest;
    @Mock
    private PreviewRequest mockPreviewRequest;
    @Mock
    private BundleDescriptor mockBundleDescriptor;

    // The implementation of RuntimeToolingService to test
    private RuntimeToolingService runtimeToolingService;

    // Test data
    private Map<String, String> deploymentProperties;
    private List<BundleDescriptor> dependencies;

    /**
     * JUnit builds a new test-class instance for each test method, so every test sees a fresh
     * double with urlSet false and all throw flags off.
     */
    @Before
    public void setUp() {
        // Create a test implementation of RuntimeToolingService
        runtimeToolingService = new TestRuntimeToolingServiceImpl();

        // Initialize test data
        deploymentProperties = new HashMap<>();
        // The double never reads these entries; they only give the deploy calls a non-empty map.
        deploymentProperties.put("key1", "value1");
        deploymentProperties.put("key2", "value2");

        // The runner creates @Mock fields before @Before methods run, so mockBundleDescriptor is
        // non-null here. Arrays.asList gives a fixed-size list.
        dependencies = Arrays.asList(mockBundleDescriptor);
    }

    // Tests for setToolingApiUrl method
    @Test
    public void testSetToolingApiUrl() {
        // Cast to our test implementation to verify internal state
        TestRuntimeToolingServiceImpl testService = (TestRuntimeToolingServiceImpl) runtimeToolingService;

        // Test setting the URL
        runtimeToolingService.setToolingApiUrl(mockUrl, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.of(mockSslConfiguration), Optional.of(mockProxyConfig), TEST_AUTH_TOKEN);

        // Verify URL was set
        assertTrue("URL should be marked as set", testService.isUrlSet());
    }

    /**
     * The optionals are ignored by the double, so empty and present values take the same path.
     */
    @Test
    public void testSetToolingApiUrlWithEmptyOptionals() {
        // Cast to our test implementation to verify internal state
        TestRuntimeToolingServiceImpl testService = (TestRuntimeToolingServiceImpl) runtimeToolingService;

        // Test setting the URL with empty optionals
        runtimeToolingService.setToolingApiUrl(mockUrl, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT, Optional.empty(),
                Optional.empty(), TEST_AUTH_TOKEN);

        // Verify URL was set
        assertTrue("URL should be marked as set even with empty optionals", testService.isUrlSet());
    }

    /**
     * The first call must succeed on the fresh instance for the second to reach the
     * IllegalStateException. If the first call threw, the test would still pass, but for the wrong
     * reason.
     */
    @Test(expected = IllegalStateException.class)
    public void testSetToolingApiUrlThrowsIllegalStateException() {
        // Test setting the URL with empty optionals (will be handled by our test implementation)
        runtimeToolingService.setToolingApiUrl(mockUrl, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT, Optional.empty(),
                Optional.empty(), TEST_AUTH_TOKEN);
        // Try to set the URL again (should throw exception)
        runtimeToolingService.setToolingApiUrl(mockUrl, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT, Optional.empty(),
                Optional.empty(), TEST_AUTH_TOKEN);
    }

    // Tests for setMuleVersion method
    @Test
    public void testSetMuleVersion() {
        // Cast to our test implementation to verify internal state
        TestRuntimeToolingServiceImpl testService = (TestRuntimeToolingServiceImpl) runtimeToolingService;

        // Test setting the Mule version
        runtimeToolingService.setMuleVersion(TEST_MULE_VERSION);

        // Verify Mule version was set
        assertEquals("Mule version should be set correctly", TEST_MULE_VERSION, testService.getLastMuleVersionSet());
    }

    // Tests for isOperational method
    @Test
    public void testIsOperational() {
        // Test checking if service is operational
        boolean result = runtimeToolingService.isOperational();

        // Verify result - by default, the service is not operational
        assertFalse("Service should not be operational by default", result);
    }

    // Tests for deployApplication method
    @Test
    public void testDeployApplicationWithDomain() throws Exception {
        // Test deploying application with domain
        String result = runtimeToolingService.deployApplication(TEST_APP_ID, mockFile, TEST_DOMAIN_ID,
                deploymentProperties);

        // Verify result - our test implementation returns the same app id
        assertNotNull("Result should not be null", result);
        // This holds because the double echoes any non-null id back.
        assertEquals("Should return the same app id", TEST_APP_ID, result);
    }

    @Test
    public void testDeployApplicationWithoutDomain() throws Exception {
        // Test deploying application without domain
        String result = runtimeToolingService.deployApplication(TEST_APP_ID, mockFile, deploymentProperties);

        // Verify result - our test implementation returns the same app id
        assertNotNull("Result should not be null", result);
        // The three-argument File call reaches the same echo logic with a null domain name.
        assertEquals("Should return the same app id", TEST_APP_ID, result);
    }

    @Test
    public void testDeployApplicationFromInputStream() throws Exception {
        // Test deploying application from InputStream
        String result = runtimeToolingService.deployApplication(TEST_APP_ID, mockInputStream, deploymentProperties);

        // Verify result - our test implementation returns the same app id
        assertNotNull("Result should not be null", result);
        // The stream is never read; the call returns through the File overload.
        assertEquals("Should return the same app id", TEST_APP_ID, result);
    }

    @Test
    public void testDeployApplicationFromInputStreamWithDomain() throws Exception {
        // Test deploying application from InputStream with domain
        String result = runtimeToolingService.deployApplication(TEST_APP_ID, mockInputStream, TEST_DOMAIN_ID,
                deploymentProperties);

        // Verify result - our test implementation returns the same app id
        assertNotNull("Result should not be null", result);
        // The domain name reaches the File overload but is not used in the result.
        assertEquals("Should return the same app id", TEST_APP_ID, result);
    }

    /**
     * A separate instance is configured here, so the shared runtimeToolingService keeps its flags
     * off for the rest of the test.
     */
    @Test(expected = DeploymentException.class)
    public void testDeployApplicationThrowsDeploymentException() throws Exception {
        // Configure implementation to throw DeploymentException
        TestRuntimeToolingServiceImpl service = new TestRuntimeToolingServiceImpl();
        // Only this flag is set, so DeploymentException comes from the first check in the File
        // overload.
        service.setShouldThrowDeploymentException(true);

        // Test deploying application
        service.deployApplication(TEST_APP_ID, mockFile, deploymentProperties);
    }

    @Test(expected = ServiceUnavailableException.class)
    public void testDeployApplicationThrowsServiceUnavailableException() throws Exception {
        // Configure implementation to throw ServiceUnavailableException
        TestRuntimeToolingServiceImpl service = new TestRuntimeToolingServiceImpl();
        // ServiceUnavailableException is reached only because the DeploymentException flag is
        // false. Setting both flags would make DeploymentException win and fail this test.
        service.setShouldThrowServiceUnavailableException(true);

        // Test deploying application
        service.deployApplication(TEST_APP_ID, mockFile, deploymentProperties);
    }

    // Tests for deployDomain method
    @Test
    public void testDeployDomain() throws Exception {
        // Test deploying domain
        String result = runtimeToolingService.deployDomain(TEST_DOMAIN_ID, mockFile, deploymentProperties);

        // Verify result - our test implementation returns the same domain id
        assertNotNull("Result should not be null", result);
        // The domain id is echoed by deployDomain's File overload.
        assertEquals("Should return the same domain id", TEST_DOMAIN_ID, result);
    }

    @Test
    public void testDeployDomainFromInputStream() throws Exception {
        // Test deploying domain from InputStream
        String result = runtimeToolingService.deployDomain(TEST_DOMAIN_ID, mockInputStream, deploymentProperties);

        // Verify result - our test implementation returns the same domain id
        assertNotNull("Result should not be null", result);
        // The stream overload delegates to the File overload, so the id comes back unchanged.
        assertEquals("Should return the same domain id", TEST_DOMAIN_ID, result);
    }

    // Tests for disposeApplication method
    @Test
    public void testDisposeApplication() throws Exception {
        // Cast to our test implementation to verify internal state
        TestRuntimeToolingServiceImpl testService = (TestRuntimeToolingServiceImpl) runtimeToolingService;

        // Test disposing application
        runtimeToolingService.disposeApplication(TEST_APP_ID);

        // Verify application ID was "disposed"
        assertEquals("Application ID should be tracked for disposal", TEST_APP_ID,
                testService.getLastApplicationDisposed());
    }

    // Tests for disposeDomain method
    @Test
    public void testDisposeDomain() throws Exception {
        // Cast to our test implementation to verify internal state
        TestRuntimeToolingServiceImpl testService = (TestRuntimeToolingServiceImpl) runtimeToolingService;

        // Test disposing domain
        runtimeToolingService.disposeDomain(TEST_DOMAIN_ID);

        // Verify domain ID was "disposed"
        assertEquals("Domain ID should be tracked for disposal", TEST_DOMAIN_ID,
                testService.getLastDomainDisposed());
    }

    // Tests for testConnectionApplication method
    @Test
    public void testTestConnectionApplication() throws Exception {
        // Test connection to application
        ConnectionValidationResult result = runtimeToolingService.testConnectionApplication(TEST_APP_ID,
                TEST_COMPONENT_ID, TEST_TIMEOUT);

        // Verify result - our test implementation returns a mock
        assertNotNull("Result should not be null", result);
    }

    // Tests for testConnectionDomain method
    @Test
    public void testTestConnectionDomain() throws Exception {
        // Test connection to domain
        ConnectionValidationResult result = runtimeToolingService.testConnectionDomain(TEST_DOMAIN_ID,
                TEST_COMPONENT_ID, TEST_TIMEOUT);

        // Verify result - our test implementation returns a mock
        assertNotNull("Result should not be null", result);
    }

    // Tests for testConnection method with declaration
    @Test
    public void testTestConnectionWithDeclaration() throws Exception {
        // Test connection with declaration
        ConnectionValidationResult result = runtimeToolingService.testConnection(dependencies, mockArtifactDeclaration,
                TEST_COMPONENT_ID, TEST_TIMEOUT);

        // Verify result - our test implementation returns a mock
        assertNotNull("Result should not be null", result);
    }

    /**
     * Here testConnectionApplication throws NoSuchApplicationException because that flag is
     * checked first.
     */
    @Test(expected = NoSuchApplicationException.class)
    public void testTestConnectionApplicationThrowsNoSuchApplicationException() throws Exception {
        // Configure implementation to throw NoSuchApplicationException
        TestRuntimeToolingServiceImpl service = new TestRuntimeToolingServiceImpl();
        // The same flag also makes enableMessageHistory and testConnectionDomain throw on this
        // instance.
        service.setShouldThrowNoSuchApplicationException(true);

        // Test connection
        service.testConnectionApplication(TEST_APP_ID, TEST_COMPONENT_ID, TEST_TIMEOUT);
    }

    /**
     * This test calls the declaration overload, which checks unsupported before not-found.
     */
    @Test(expected = UnsupportedConnectivityTestingObjectException.class)
    public void testTestConnectionThrowsUnsupportedConnectivityTestingObjectException() throws Exception {
        // Configure implementation to throw UnsupportedConnectivityTestingObjectException
        TestRuntimeToolingServiceImpl service = new TestRuntimeToolingServiceImpl();
        service.setShouldThrowUnsupportedConnectivityTestingObjectException(true);

        // Test connection
        service.testConnection(dependencies, mockArtifactDeclaration, TEST_COMPONENT_ID, TEST_TIMEOUT);
    }

    @Test(expected = ConnectivityTestingObjectNotFoundException.class)
    public void testTestConnectionThrowsConnectivityTestingObjectNotFoundException() throws Exception {
        // Configure implementation to throw ConnectivityTestingObjectNotFoundException
        TestRuntimeToolingServiceImpl service = new TestRuntimeToolingServiceImpl();
        // This passes only while the unsupported flag stays false, because that check runs first.
        service.setShouldThrowConnectivityTestingObjectNotFoundException(true);

        // Test connection
        service.testConnection(dependencies, mockArtifactDeclaration, TEST_COMPONENT_ID, TEST_TIMEOUT);
    }

    // Tests for getMetadataKeysApplication method
    @Test
    public void testGetMetadataKeysApplication() throws Exception {
        // Test getting metadata keys for application
        MetadataResult<MetadataKeysContainer> result = runtimeToolingService.getMetadataKeysApplication(TEST_APP_ID,
                TEST_LOCATION, TEST_TIMEOUT);

        // Verify result - our test implementation returns a mock
        assertNotNull("Result should not be null", result);
    }

    // Tests for getMetadataKeysDomain method
    @Test
    public void testGetMetadataKeysDomain() throws Exception {
        // Test getting metadata keys for domain
        MetadataResult<MetadataKeysContainer> result = runtimeToolingService.getMetadataKeysDomain(TEST_DOMAIN_ID,
                TEST_LOCATION, TEST_TIMEOUT);

        // Verify result - our test implementation returns a mock
        assertNotNull("Result should not be null", result);
    }

    // Tests for getOperationMetadata method
    @Test
    public void testGetOperationMetadata() throws Exception {
        // Test getting operation metadata
        MetadataResult<ComponentMetadataDescriptor<OperationModel>> result = runtimeToolingService
                .getOperationMetadata(TEST_APP_ID, TEST_LOCATION, TEST_TIMEOUT);

        // Verify result - our test implementation returns a mock
        assertNotNull("Result should not be null", result);
    }

    // Tests for getSourceMetadata method
    @Test
    public void testGetSourceMetadata() throws Exception {
        // Test getting source metadata
        MetadataResult<ComponentMetadataDescriptor<SourceModel>> result = runtimeToolingService.getSourceMetadata(TEST_APP_ID,
                TEST_LOCATION, TEST_TIMEOUT);

        // Verify result - our test implementation returns a mock
        assertNotNull("Result should not be null", result);
    }

    // Tests for getSampleDataApplication method
    @Test
    public void testGetSampleDataApplication() throws Exception {
        // Test getting sample data for application
        SampleDataMessageModelResult result = runtimeToolingService.getSampleDataApplication(TEST_APP_ID, TEST_LOCATION,
                TEST_TIMEOUT);

        // Verify result - our test implementation returns a mock
        assertNotNull("Result should not be null", result);
    }

    // Tests for disposeApplicationMetadataCache method
    @Test
    public void testDisposeApplicationMetadataCache() {
        // Cast to our test implementation to verify internal state
        TestRuntimeToolingServiceImpl testService = (TestRuntimeToolingServiceImpl) runtimeToolingService;
        // The value is arbitrary; it is only checked to pass through unchanged.
        String testHashKey = "testHashKey";

        // Test disposing application metadata cache
        runtimeToolingService.disposeApplicationMetadataCache(TEST_APP_ID, testHashKey);

        // Verify application ID and hash key were tracked
        assertEquals("Application ID should be tracked for metadata cache disposal", TEST_APP_ID,
                testService.getLastAppMetadataCacheDisposed());
        // The double records both arguments from a single call, so they always come from the same
        // call.
        assertEquals("Hash key should be tracked for metadata cache disposal", testHashKey,
                testService.getLastAppMetadataCacheHashKey());
    }

    // Tests for disposeDomainMetadataCache method
    @Test
    public void testDisposeDomainMetadataCache() {
        // Cast to our test implementation to verify internal state
        TestRuntimeToolingServiceImpl testService = (TestRuntimeToolingServiceImpl) runtimeToolingService;
        // The key is arbitrary; equality is the only check.
        String testHashKey = "testHashKey";

        // Test disposing domain metadata cache
        runtimeToolingService.disposeDomainMetadataCache(TEST_DOMAIN_ID, testHashKey);

        // Verify domain ID and hash key were tracked
        assertEquals("Domain ID should be tracked for metadata cache disposal", TEST_DOMAIN_ID,
                testService.getLastDomainMetadataCacheDisposed());
        // Domain and application hash keys are stored in separate fields, so the two disposals do
        // not overwrite each other.
        assertEquals("Hash key should be tracked for metadata cache disposal", testHashKey,
                testService.getLastDomainMetadataCacheHashKey());
    }

    // Tests for enableMessageHistory method
    @Test
    public void testEnableMessageHistory() throws Exception {
        // Cast to our test implementation to verify internal state
        TestRuntimeToolingServiceImpl testService = (TestRuntimeToolingServiceImpl) runtimeToolingService;
        // Any name is accepted here because the NoSuchApplicationException flag is off on the
        // shared instance.
        String testApplicationName = "testApplicationName";

        // Test enabling message history
        runtimeToolingService.enableMessageHistory(testApplicationName);

        // Verify application name was tracked
        assertEquals("Application name should be tracked for message history enabling", testApplicationName,
                testService.getLastMessageHistoryEnabledApp());
    }

    /**
     * enableMessageHistory shares the NoSuchApplicationException flag with the connection methods.
     */
    @Test(expected = NoSuchApplicationException.class)
    public void testEnableMessageHistoryThrowsNoSuchApplicationException() throws Exception {
        // Configure implementation to throw NoSuchApplicationException
        TestRuntimeToolingServiceImpl service = new TestRuntimeToolingServiceImpl();
        // With the flag set, the method throws before recording the name, so
        // lastMessageHistoryEnabledApp stays null.
        service.setShouldThrowNoSuchApplicationException(true);

        // Test enabling message history
        service.enableMessageHistory("nonExistentApp");
    }

    // Tests for disableMessageHistory method
    @Test
    public void testDisableMessageHistory() {
        // Cast to our test implementation to verify internal state
        TestRuntimeToolingServiceImpl testService = (TestRuntimeToolingServiceImpl) runtimeToolingService;
        // This path has no throw flag, so it always records the name.
        String testApplicationName = "testApplicationName";

        // Test disabling message history
        runtimeToolingService.disableMessageHistory(testApplicationName);

        // Verify application name was tracked
        assertEquals("Application name should be tracked for message history disabling", testApplicationName,
                testService.getLastMessageHistoryDisabledApp());
    }

    // Tests for consumeMessageHistoryNotifications method
    @Test
    public void testConsumeMessageHistoryNotifications() {
        // Test consuming message history notifications
        List<AgentTrackingNotificationResponse> result = runtimeToolingService
                .consumeMessageHistoryNotifications("testApplicationName", 10);

        // Verify result - our test implementation returns a mock list
        assertNotNull("Result should not be null", result);
    }

    // Tests for runDataWeaveApplication method
    @Test
    public void testRunDataWeaveApplication() {
        // Test running DataWeave with application
        PreviewResponse result = runtimeToolingService.runDataWeaveApplication(TEST_APP_ID, mockPreviewRequest);

        // Verify result - our test implementation returns a mock
        assertNotNull("Result should not be null", result);
    }

    // Tests for runDataWeaveDomain method
    @Test
    public void testRunDataWeaveDomain() {
        // Test running DataWeave with domain
        PreviewResponse result = runtimeToolingService.runDataWeaveDomain(TEST_DOMAIN_ID, mockPreviewRequest);

        // Verify result - our test implementation returns a mock
        assertNotNull("Result should not be null", result);
    }

    // Tests for getValuesApplication method
    @Test
    public void testGetValuesApplication() {
        // Test getting values for application
        ValueResult result = runtimeToolingService.getValuesApplication(TEST_APP_ID, TEST_LOCATION, TEST_PROVIDER_NAME);

        // Verify result - our test implementation returns a mock
        assertNotNull("Result should not be null", result);
    }

    // Tests for getValuesDomain method
    @Test
    public void testGetValuesDomain() {
        // Test getting values for domain
        ValueResult result = runtimeToolingService.getValuesDomain(TEST_DOMAIN_ID, TEST_LOCATION, TEST_PROVIDER_NAME);

        // Verify result - our test implementation returns a mock
        assertNotNull("Result should not be null", result);
    }

    // Tests for createDeclarationSession method
    @Test
    public void testCreateDeclarationSession() {
        // Test creating a declaration session
        String result = runtimeToolingService.createDeclarationSession(mockDeclarationSessionCreationRequest);

        // Verify result - our test implementation returns a test session ID
        assertNotNull("Result should not be null", result);
        // This equality holds only because the double returns the constant regardless of the
        // request.
        assertEquals("Should return session id", TEST_SESSION_ID, result);
    }

    // Tests for disposeDeclarationSession method
    @Test
    public void testDisposeDeclarationSession() {
        // Cast to our test implementation to verify internal state
        TestRuntimeToolingServiceImpl testService = (TestRuntimeToolingServiceImpl) runtimeToolingService;

        // Test disposing declaration session
        runtimeToolingService.disposeDeclarationSession(TEST_SESSION_ID);

        // Verify session ID was tracked
        assertEquals("Session ID should be tracked for declaration session disposal", TEST_SESSION_ID,
                testService.getLastDeclarationSessionDisposed());
    }

    // Tests for getValues method with session
    @Test
    public void testGetValuesWithSession() {
        // Test getting values with session
        ValueResult result = runtimeToolingService.getValues(TEST_SESSION_ID, mockParameterizedElementDeclaration,
                TEST_PROVIDER_NAME);

        // Verify result - our test implementation returns a mock
        assertNotNull("Result should not be null", result);
    }

    // Tests for getFieldValues method
    @Test
    public void testGetFieldValues() {
        // Test getting field values
        String targetSelector = "testTargetSelector";
        // The target selector is ignored by the double, which returns a new mock every time.
        ValueResult result = runtimeToolingService.getFieldValues(TEST_SESSION_ID, mockParameterizedElementDeclaration,
                TEST_PROVIDER_NAME, targetSelector);

        // Verify result - our test implementation returns a mock
        assertNotNull("Result should not be null", result);
    }

    // Tests for getComponentMetadataKeys method
    @Test
    public void testGetComponentMetadataKeys() {
        // Test getting component metadata keys
        MetadataResult<MetadataKeysContainer> result = runtimeToolingService.getComponentMetadataKeys(TEST_SESSION_ID,
                mockComponentElementDeclaration, false);

        // Verify result - our test implementation returns a mock
        assertNotNull("Result should not be null", result);
    }

    /**
     * ignoreCache does not change the double's behaviour, so this runs the same path as the false
     * case.
     */
    @Test
    public void testGetComponentMetadataKeysWithIgnoreCache() {
        // Test getting component metadata keys with ignore cache
        MetadataResult<MetadataKeysContainer> result = runtimeToolingService.getComponentMetadataKeys(TEST_SESSION_ID,
                mockComponentElementDeclaration, true);

        // Verify result - our test implementation returns a mock
        assertNotNull("Result should not be null", result);
    }

    // Tests for testConnection method with session
    @Test
    public void testTestConnectionWithSession() {
        // Test connection with session
        ConnectionValidationResult result = runtimeToolingService.testConnection(TEST_SESSION_ID, TEST_CONFIG_NAME);

        // Verify result - our test implementation returns a mock
        assertNotNull("Result should not be null", result);
    }

    // Tests for getComponentMetadata method
    @Test
    public void testGetComponentMetadata() {
        // Test getting component metadata
        MetadataResult<ComponentMetadataTypesDescriptor> result = runtimeToolingService.getComponentMetadata(TEST_SESSION_ID,
                mockComponentElementDeclaration, false);

        // Verify result - our test implementation returns a mock
        assertNotNull("Result should not be null", result);
    }

    /**
     * ignoreCache is ignored here as well; both metadata tests take the same path.
     */
    @Test
    public void testGetComponentMetadataWithIgnoreCache() {
        // Test getting component metadata with ignore cache
        MetadataResult<ComponentMetadataTypesDescriptor> result = runtimeToolingService.getComponentMetadata(TEST_SESSION_ID,
                mockComponentElementDeclaration, true);

        // Verify result - our test implementation returns a mock
        assertNotNull("Result should not be null", result);
    }

    // Tests for getSampleData method with session
    @Test
    public void testGetSampleDataWithSession() {
        // Test getting sample data with session
        SampleDataMessageModelResult result = runtimeToolingService.getSampleData(TEST_SESSION_ID,
                mockComponentElementDeclaration);

        // Verify result - our test implementation returns a mock
        assertNotNull("Result should not be null", result);
    }

    // Edge cases

    @Test
    public void testDeployApplicationWithNullId() throws Exception {
        // Test deploying application with null ID
        String result = runtimeToolingService.deployApplication(null, mockFile, deploymentProperties);

        // Verify result - our test implementation returns a generated ID
        assertNotNull("Result should not be null", result);
    }

    /**
     * The double never reads the properties, so an empty map gives the same result as a populated
     * one.
     */
    @Test
    public void testDeployApplicationWithEmptyDeploymentProperties() throws Exception {
        // Test deploying application with empty properties
        String result = runtimeToolingService.deployApplication(TEST_APP_ID, mockFile, Collections.emptyMap());

        // Verify result - our test implementation returns the same app id
        assertNotNull("Result should not be null", result);
        // The echoed id does not depend on the properties' contents.
        assertEquals("Should return the same app id", TEST_APP_ID, result);
    }

    /**
     * Zero is the only chunk size for which the double returns an empty list.
     */
    @Test
    public void testConsumeMessageHistoryNotificationsWithZeroChunkSize() {
        // Test consuming message history notifications with zero chunk size
        List<AgentTrackingNotificationResponse> result = runtimeToolingService
                .consumeMessageHistoryNotifications("testApplicationName", 0);

        // Verify result - our test implementation returns an empty list
        assertNotNull("Result should not be null", result);
        // Any non-zero value, even a negative one, would make this assertion fail, because the
        // double then returns one element.
        assertTrue("Result should be empty for zero chunk size", result.isEmpty());
    }

    /**
     * Only non-null is asserted. The double returns exactly one element for 1000, not up to 1000.
     */
    @Test
    public void testConsumeMessageHistoryNotificationsWithLargeChunkSize() {
        // Test consuming message history notifications with large chunk size
        List<AgentTrackingNotificationResponse> result = runtimeToolingService
                .consumeMessageHistoryNotifications("testApplicationName", 1000);

        // Verify result - our test implementation returns a list with one item
        assertNotNull("Result should not be null", result);

    }

    /**
     * Test implementation of RuntimeToolingService for testing purposes
     */
    private static class TestRuntimeToolingServiceImpl implements RuntimeToolingService {
        /**
         * Each field records the last argument passed to its method, or is a flag that makes a
         * method throw. Flags start false and nothing resets them, so a flag set on an instance
         * stays set for that instance's lifetime. Recorded values stay null until their method
         * runs.
         */
        private boolean urlSet = false;
        private boolean shouldThrowDeploymentException = false;
        private boolean shouldThrowServiceUnavailableException = false;
        private boolean shouldThrowNoSuchApplicationException = false;
        private boolean shouldThrowUnsupportedConnectivityTestingObjectException = false;
        private boolean shouldThrowConnectivityTestingObjectNotFoundException = false;
        private String lastMuleVersionSet;
        private String lastApplicationDisposed;
        private String lastDomainDisposed;
        private String lastAppMetadataCacheDisposed;
        private String lastDomainMetadataCacheDisposed;
        private String lastAppMetadataCacheHashKey;
        private String lastDomainMetadataCacheHashKey;
        private String lastMessageHistoryEnabledApp;
        private String lastMessageHistoryDisabledApp;
        private String lastDeclarationSessionDisposed;

        /**
         * These setters have no reset path; tests that need a flag use their own instance.
         */
        public void setShouldThrowDeploymentException(boolean shouldThrow) {
            this.shouldThrowDeploymentException = shouldThrow;
        }

        public void setShouldThrowServiceUnavailableException(boolean shouldThrow) {
            this.shouldThrowServiceUnavailableException = shouldThrow;
        }

        public void setShouldThrowNoSuchApplicationException(boolean shouldThrow) {
            this.shouldThrowNoSuchApplicationException = shouldThrow;
        }

        public void setShouldThrowUnsupportedConnectivityTestingObjectException(boolean shouldThrow) {
            this.shouldThrowUnsupportedConnectivityTestingObjectException = shouldThrow;
        }

        public void setShouldThrowConnectivityTestingObjectNotFoundException(boolean shouldThrow) {
            this.shouldThrowConnectivityTestingObjectNotFoundException = shouldThrow;
        }

        /**
         * This stays true after the first successful setToolingApiUrl, and nothing clears it.
         */
        public boolean isUrlSet() {
            return urlSet;
        }

        public String getLastMuleVersionSet() {
            return lastMuleVersionSet;
        }

        public String getLastApplicationDisposed() {
            return lastApplicationDisposed;
        }

        public String getLastDomainDisposed() {
            return lastDomainDisposed;
        }

        public String getLastAppMetadataCacheDisposed() {
            return lastAppMetadataCacheDisposed;
        }

        public String getLastDomainMetadataCacheDisposed() {
            return lastDomainMetadataCacheDisposed;
        }

        public String getLastAppMetadataCacheHashKey() {
            return lastAppMetadataCacheHashKey;
        }

        public String getLastDomainMetadataCacheHashKey() {
            return lastDomainMetadataCacheHashKey;
        }

        public String getLastMessageHistoryEnabledApp() {
            return lastMessageHistoryEnabledApp;
        }

        public String getLastMessageHistoryDisabledApp() {
            return lastMessageHistoryDisabledApp;
        }

        public String getLastDeclarationSessionDisposed() {
            return lastDeclarationSessionDisposed;
        }

        @Override
        public void setToolingApiUrl(URL url, long defaultConnectTimeout, long defaultReadTimeout,
                Optional<SslConfiguration> sslConfiguration, Optional<ProxyConfig> proxyConfig,
                String authorizationToken) {
            // A second call on the same instance always throws, because urlSet is never cleared.
            // The test expecting IllegalStateException depends on the first call succeeding on a
            // fresh instance.
            if (urlSet) {
                throw new IllegalStateException("URL already set");
            }
            // The flag is set only after the check passes. The URL, timeouts, optionals and token
            // are not stored, so tests can verify only that a call happened.
            this.urlSet = true;
        }

        @Override
        public void setMuleVersion(String muleVersion) {
            // The value overwrites any previous one without validation, so null and malformed
            // versions are stored as given.
            this.lastMuleVersionSet = muleVersion;
        }

        @Override
        public boolean isOperational() {
            // This is fixed at false with no way to change it, so no test can exercise an
            // operational service through this double.
            return false;
        }

        @Override
        public String deployApplication(String id, File appLocation, String domainName,
                Map<String, String> deploymentProperties) throws DeploymentException, ServiceUnavailableException {
            // DeploymentException is checked before ServiceUnavailableException, so when both
            // flags are set only DeploymentException is thrown. Each thrown exception carries a
            // RuntimeException as its cause.
            if (shouldThrowDeploymentException) {
                throw new DeploymentException("Test deployment exception", new RuntimeException("Test cause"));
            }
            if (shouldThrowServiceUnavailableException) {
                throw new ServiceUnavailableException("Test service unavailable exception",
                        new RuntimeException("Test cause"));
            }
            // A null id yields the fixed string "generated-id" rather than a fresh id, so two
            // null-id deployments return the same value. Any non-null id, including an empty
            // string, is echoed back unchanged. The domain name, properties and file are ignored.
            return id != null ? id : "generated-id";
        }

        @Override
        public String deployDomain(String id, File domainLocation, Map<String, String> deploymentProperties)
                throws DeploymentException, ServiceUnavailableException {
            if (shouldThrowDeploymentException) {
                throw new DeploymentException("Test deployment exception", new RuntimeException("Test cause"));
            }
            if (shouldThrowServiceUnavailableException) {
                throw new ServiceUnavailableException("Test service unavailable exception",
                        new RuntimeException("Test cause"));
            }
            // Same rule as deployApplication, but the null-id fallback here is
            // "generated-domain-id".
            return id != null ? id : "generated-domain-id";
        }

        @Override
        public String deployApplication(String id, InputStream inputStream, Map<String, String> deploymentProperties)
                throws DeploymentException, ServiceUnavailableException {
            // The (File) cast is required. With an untyped null, the call to the two four-argument
            // deployApplication overloads would be ambiguous and would not compile. If it resolved
            // to the InputStream overload instead, it would call itself forever. The stream is
            // never read, and the domain name is null, so this path returns exactly what the File
            // overload returns.
            return deployApplication(id, (File) null, null, deploymentProperties);
        }

        @Override
        public String deployApplication(String id, InputStream inputStream, String domainName,
                Map<String, String> deploymentProperties) throws DeploymentException, ServiceUnavailableException {
            // This path goes through the File overload, so the deployment throw flags and the
            // null-id fallback apply to stream deployments too. The (File) cast selects the File
            // overload, as in the other stream overloads.
            return deployApplication(id, (File) null, domainName, deploymentProperties);
        }

        @Override
        public String deployDomain(String id, InputStream inputStream, Map<String, String> deploymentProperties)
                throws DeploymentException, ServiceUnavailableException {
            // The (File) cast picks the File overload of deployDomain; without it, null matches
            // both overloads. Throw flags and the "generated-domain-id" fallback are therefore
            // shared with File-based domain deployment.
            return deployDomain(id, (File) null, deploymentProperties);
        }

        @Override
        public void disposeApplication(String applicationId) throws ServiceUnavailableException {
            // Only the id is recorded. Disposing an unknown or null id does not throw, and
            // deployed state is not tracked.
            this.lastApplicationDisposed = applicationId;
        }

        @Override
        public void disposeDomain(String domainId) throws ServiceUnavailableException {
            // Same as disposeApplication: the id is recorded only, and nothing is validated.
            this.lastDomainDisposed = domainId;
        }

        @Override
        public ConnectionValidationResult testConnectionApplication(String applicationId, String componentId,
                long readTimeout) throws NoSuchApplicationException, UnsupportedConnectivityTestingObjectException,
                ConnectivityTestingObjectNotFoundException, ServiceUnavailableException {
            // The checks run in a fixed order: NoSuchApplicationException, then
            // UnsupportedConnectivityTestingObjectException, then
            // ConnectivityTestingObjectNotFoundException. With several flags set, only the first
            // one whose flag is set is thrown. The ids and timeout are not inspected.
            if (shouldThrowNoSuchApplicationException) {
                throw new NoSuchApplicationException("Test no such application exception",
                        new RuntimeException("Test cause"));
            }
            if (shouldThrowUnsupportedConnectivityTestingObjectException) {
                throw new UnsupportedConnectivityTestingObjectException(
                        "Test unsupported connectivity testing object exception");
            }
            if (shouldThrowConnectivityTestingObjectNotFoundException) {
                throw new ConnectivityTestingObjectNotFoundException(
                        "Test connectivity testing object not found exception", new RuntimeException("Test cause"));
            }
            // A new Mockito mock is returned on every call, so its getters give Mockito defaults
            // (null, false, 0). Tests can rely only on the result being non-null.
            return mock(ConnectionValidationResult.class);
        }

        @Override
        public ConnectionValidationResult testConnectionDomain(String domainId, String componentId, long readTimeout)
                throws NoSuchApplicationException, UnsupportedConnectivityTestingObjectException,
                ConnectivityTestingObjectNotFoundException, ServiceUnavailableException {
            // This delegates to the application path, so the NoSuchApplicationException flag also
            // makes domain connection tests throw, and the domain id is passed where an
            // application id is expected.
            return testConnectionApplication(domainId, componentId, readTimeout);
        }

        @Override
        public ConnectionValidationResult testConnection(List<BundleDescriptor> dependencies,
                ArtifactDeclaration artifactDeclaration, String componentId, long readTimeout)
                throws UnsupportedConnectivityTestingObjectException, ConnectivityTestingObjectNotFoundException,
                ServiceUnavailableException {
            // Unlike testConnectionApplication, this overload never checks the
            // NoSuchApplicationException flag. Unsupported is checked before not-found, so with
            // both flags set only UnsupportedConnectivityTestingObjectException is thrown.
            // Dependencies and declaration are ignored.
            if (shouldThrowUnsupportedConnectivityTestingObjectException) {
                throw new UnsupportedConnectivityTestingObjectException(
                        "Test unsupported connectivity testing object exception");
            }
            if (shouldThrowConnectivityTestingObjectNotFoundException) {
                throw new ConnectivityTestingObjectNotFoundException(
                        "Test connectivity testing object not found exception", new RuntimeException("Test cause"));
            }
            return mock(ConnectionValidationResult.class);
        }

        @Override
        public org.mule.runtime.api.metadata.resolving.MetadataResult<org.mule.runtime.api.metadata.MetadataKeysContainer> getMetadataKeysApplication(
                String applicationId, String componentLocation, long readTimeout) throws ServiceUnavailableException {
            // A raw mock of MetadataResult is returned where a parameterized type is declared,
            // which is an unchecked conversion. Calling getters on it yields Mockito defaults, not
            // real keys.
            return mock(org.mule.runtime.api.metadata.resolving.MetadataResult.class);
        }

        @Override
        public org.mule.runtime.api.metadata.resolving.MetadataResult<org.mule.runtime.api.metadata.MetadataKeysContainer> getMetadataKeysDomain(
                String domainId, String componentLocation, long readTimeout) throws ServiceUnavailableException {
            return mock(org.mule.runtime.api.metadata.resolving.MetadataResult.class);
        }

        @Override
        public org.mule.runtime.api.metadata.resolving.MetadataResult<org.mule.runtime.api.metadata.descriptor.ComponentMetadataDescriptor<org.mule.runtime.api.meta.model.operation.OperationModel>> getOperationMetadata(
                String applicationId, String componentLocation, long readTimeout) throws ServiceUnavailableException {
            return mock(org.mule.runtime.api.metadata.resolving.MetadataResult.class);
        }

        @Override
        public org.mule.runtime.api.metadata.resolving.MetadataResult<org.mule.runtime.api.metadata.descriptor.ComponentMetadataDescriptor<org.mule.runtime.api.meta.model.source.SourceModel>> getSourceMetadata(
                String applicationId, String componentLocation, long readTimeout) throws ServiceUnavailableException {
            return mock(org.mule.runtime.api.metadata.resolving.MetadataResult.class);
        }

        @Override
        public SampleDataMessageModelResult getSampleDataApplication(String applicationId, String componentLocation,
                long readTimeout) throws ServiceUnavailableException {
            return mock(SampleDataMessageModelResult.class);
        }

        @Override
        public void disposeApplicationMetadataCache(String applicationId, String hashKey) {
            // Both fields are overwritten together on every call, and null values are stored as
            // given.
            this.lastAppMetadataCacheDisposed = applicationId;
            this.lastAppMetadataCacheHashKey = hashKey;
        }

        @Override
        public void disposeDomainMetadataCache(String domainId, String hashKey) {
            // These fields are separate from the application cache fields.
            this.lastDomainMetadataCacheDisposed = domainId;
            this.lastDomainMetadataCacheHashKey = hashKey;
        }

        @Override
        public void enableMessageHistory(String applicationName) throws NoSuchApplicationException {
            // The flag check comes before the assignment. When it throws,
            // lastMessageHistoryEnabledApp keeps its previous value, which is null on a fresh
            // instance.
            if (shouldThrowNoSuchApplicationException) {
                throw new NoSuchApplicationException("Test no such application exception",
                        new RuntimeException("Test cause"));
            }
            this.lastMessageHistoryEnabledApp = applicationName;
        }

        @Override
        public void disableMessageHistory(String applicationName) {
            // This never throws, even with the NoSuchApplicationException flag set, because that
            // flag is checked only in enableMessageHistory and testConnectionApplication.
            this.lastMessageHistoryDisabledApp = applicationName;
        }

        @Override
        public List<AgentTrackingNotificationResponse> consumeMessageHistoryNotifications(String applicationName,
                int chunkSize) {
            // Only exactly zero yields an empty list. Every other value, including negatives and
            // sizes well above one, yields exactly one element. For example, 1000 gives a list of
            // size 1.
            if (chunkSize == 0) {
                return Collections.emptyList();
            }
            // singletonList is immutable, so callers that try to add or remove entries get
            // UnsupportedOperationException. The application name is ignored.
            return Collections.singletonList(mock(AgentTrackingNotificationResponse.class));
        }

        @Override
        public PreviewResponse runDataWeaveApplication(String applicationId, PreviewRequest request) {
            // The request and id are ignored, and a new mock is returned each time.
            return mock(PreviewResponse.class);
        }

        @Override
        public PreviewResponse runDataWeaveDomain(String applicationId, PreviewRequest request) {
            // This behaves like runDataWeaveApplication; domain and application previews cannot be
            // told apart.
            return mock(PreviewResponse.class);
        }

        @Override
        public ValueResult getValuesApplication(String applicationId, String location, String providerName) {
            return mock(ValueResult.class);
        }

        @Override
        public ValueResult getValuesDomain(String domainId, String location, String providerName) {
            return mock(ValueResult.class);
        }

        @Override
        public String createDeclarationSession(DeclarationSessionCreationRequest declarationSessionCreationRequest) {
            // The request is ignored and the same constant is returned every time. The equality
            // assertion in testCreateDeclarationSession depends on this.
            return TEST_SESSION_ID;
        }

        @Override
        public void disposeDeclarationSession(String id) {
            // Only the last id is kept. Disposing an id that createDeclarationSession never
            // returned still records it.
            this.lastDeclarationSessionDisposed = id;
        }

        @Override
        public ValueResult getValues(String sessionId,
                ParameterizedElementDeclaration parameterizedElementDeclaration, String providerName) {
            return mock(ValueResult.class);
        }

        @Override
        public ValueResult getFieldValues(String sessionId,
                ParameterizedElementDeclaration parameterizedElementDeclaration, String providerName,
                String targetSelector) {
            return mock(ValueResult.class);
        }

        @Override
        public org.mule.runtime.api.metadata.resolving.MetadataResult<org.mule.runtime.api.metadata.MetadataKeysContainer> getComponentMetadataKeys(
                String sessionId, ComponentElementDeclaration componentElementDeclaration, boolean ignoreCache) {
            return mock(org.mule.runtime.api.metadata.resolving.MetadataResult.class);
        }

        @Override
        public ConnectionValidationResult testConnection(String sessionId, String configName) {
            // The session-based connection test never throws, whatever the throw flags say.
            return mock(ConnectionValidationResult.class);
        }

        @Override
        public org.mule.runtime.api.metadata.resolving.MetadataResult<org.mule.runtime.api.metadata.descriptor.ComponentMetadataTypesDescriptor> getComponentMetadata(
                String sessionId, ComponentElementDeclaration componentElementDeclaration, boolean ignoreCache) {
            return mock(org.mule.runtime.api.metadata.resolving.MetadataResult.class);
        }

        @Override
        public SampleDataMessageModelResult getSampleData(String sessionId,
                ComponentElementDeclaration componentElementDeclaration) {
            return mock(SampleDataMessageModelResult.class);
        }
    }
}
