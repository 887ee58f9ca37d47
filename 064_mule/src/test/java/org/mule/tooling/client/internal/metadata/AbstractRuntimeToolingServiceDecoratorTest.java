/*
 * Tests that a decorator over RuntimeToolingService passes every call straight through to its
 * wrapped service. A minimal concrete subclass is built around a Mockito mock before each test.
 * Each test stubs the mock with the exact arguments it will use, calls the same method on the
 * decorator, then checks two things: the returned value is the stubbed one, and verify confirms
 * the delegate received one call with equal arguments. Methods that return nothing are checked
 * with verify alone. Private helpers supply fixed property maps and lists of mocks used as
 * arguments and results.
 */
package org.mule.tooling.client.internal.metadata;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.sameInstance;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.garletia.agent.domain.tooling.BundleDescriptor;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewRequest;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewResponse;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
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
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationName.messageHistory.AgentTrackingNotificationResponse;
import org.mule.tooling.api.request.session.DeclarationSessionCreationRequest;
import org.mule.tooling.api.sampledata.SampleDataMessageModelResult;
import org.mule.tooling.client.api.configuration.agent.proxy.ProxyConfig;
import org.mule.tooling.client.api.configuration.ssl.SslConfiguration;
import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;

@RunWith(MockitoJUnitRunner.Silent.class)
public class AbstractRuntimeToolingServiceDecoratorTest {

  /**
   * Fixed argument values shared by the stubs and the calls. Mockito matches stubbed arguments by
   * equals. If the decorator changed any argument before forwarding, the stub would not match and
   * the mock would return its default (null, false or an empty list), which makes the assertion
   * fail.
   */
  private static final String APPLICATION_ID = "app-id";
  /**
   * Distinct from APPLICATION_ID, so forwarding an application call to the domain method, or the
   * reverse, leaves the stub unmatched and the verify unsatisfied.
   */
  private static final String DOMAIN_ID = "domain-id";
  private static final String COMPONENT_ID = "component-id";
  /**
   * Kept different from COMPONENT_ID so that methods taking a location cannot pass by receiving
   * the id instead.
   */
  private static final String COMPONENT_LOCATION = "component-location";
  /**
   * Separate from DOMAIN_ID because the overloads that take a domain name have their own stubs and
   * verifies.
   */
  private static final String DOMAIN_NAME = "domain-name";
  /**
   * Returned by the stubbed createDeclarationSession and passed to every session-based call, so
   * these tests treat it as an opaque string.
   */
  private static final String SESSION_ID = "session-id";
  private static final String PROVIDER_NAME = "provider-name";
  private static final String CONFIG_NAME = "config-name";
  private static final String HASH_KEY = "hash-key";
  private static final String TARGET_SELECTOR = "target-selector";
  /**
   * The two timeouts differ (5000 against 3000). If the decorator swapped the two long parameters
   * of setToolingApiUrl, verify would see 5000 where 3000 was expected and fail.
   */
  private static final long READ_TIMEOUT = 5000L;
  private static final long CONNECT_TIMEOUT = 3000L;
  /**
   * Passed through to consumeMessageHistoryNotifications. Its value only matters as an argument
   * that must reach the delegate unchanged.
   */
  private static final int CHUNK_SIZE = 10;

  /**
   * A fresh mock per test. Every unstubbed call returns Mockito's default value, which is what
   * lets the assertions detect calls that were not forwarded.
   */
  @Mock
  private RuntimeToolingService delegate;

  /**
   * Built anew in setUp, so each test sees a decorator whose delegate is that test's own mock.
   */
  private TestRuntimeToolingServiceDecorator decorator;

  @Before
  public void setUp() {
    // Must run after the runner has filled in the @Mock field. @Before guarantees that order,
    // whereas field initialisation would see a null delegate.
    decorator = new TestRuntimeToolingServiceDecorator(delegate);
  }

  /**
   * Checks identity, not equality: getDelegate must return the very object given to the
   * constructor.
   */
  @Test
  public void testConstructorAndGetDelegate() {
    assertNotNull("Decorator should not be null", decorator);
    assertThat("Delegate should be the same instance", decorator.getDelegate(), is(sameInstance(delegate)));
  }

  @Test
  public void testSetToolingApiUrl() throws Exception {
    // Given
    URL url = new URL("http://localhost:8080");
    // The Optionals wrap mocks. Optional.equals compares the wrapped values, and mocks compare by
    // identity, so verify passes only if these same mocks are forwarded.
    Optional<SslConfiguration> sslConfig = Optional.of(mock(SslConfiguration.class));
    Optional<ProxyConfig> proxyConfig = Optional.of(mock(ProxyConfig.class));
    // Arbitrary token string. It is checked only for being forwarded unchanged.
    String authToken = "auth-token";

    // When
    decorator.setToolingApiUrl(url, CONNECT_TIMEOUT, READ_TIMEOUT, sslConfig, proxyConfig, authToken);

    // Then
    verify(delegate).setToolingApiUrl(url, CONNECT_TIMEOUT, READ_TIMEOUT, sslConfig, proxyConfig, authToken);
  }

  /**
   * Same forwarding check with both Optionals empty. It shows the decorator forwards absent SSL
   * and proxy settings as given rather than rejecting them.
   */
  @Test
  public void testSetToolingApiUrlWithEmptyOptionals() throws Exception {
    // Given
    URL url = new URL("https://example.com:9443");
    // Optional.empty() equals any other empty Optional, so verify cannot tell these instances from
    // newly created empty ones.
    Optional<SslConfiguration> sslConfig = Optional.empty();
    Optional<ProxyConfig> proxyConfig = Optional.empty();
    String authToken = "bearer-token";

    // When
    decorator.setToolingApiUrl(url, CONNECT_TIMEOUT, READ_TIMEOUT, sslConfig, proxyConfig, authToken);

    // Then
    verify(delegate).setToolingApiUrl(url, CONNECT_TIMEOUT, READ_TIMEOUT, sslConfig, proxyConfig, authToken);
  }

  /**
   * A void setter is only verified. The version string is an opaque argument here.
   */
  @Test
  public void testSetMuleVersion() {
    // Given
    String muleVersion = "4.5.0";

    // When
    decorator.setMuleVersion(muleVersion);

    // Then
    verify(delegate).setMuleVersion(muleVersion);
  }

  /**
   * Stubbed to true, the opposite of the mock default, so the assertion alone fails if the
   * decorator answers without asking the delegate.
   */
  @Test
  public void testIsOperational() {
    // Given
    when(delegate.isOperational()).thenReturn(true);

    // When
    boolean result = decorator.isOperational();

    // Then
    assertThat("Should return delegate result", result, is(true));
    // verify without a count expects exactly one call. A decorator that called isOperational twice
    // would fail here.
    verify(delegate).isOperational();
  }

  /**
   * false is also the mock's default answer, so the assertion cannot prove forwarding. The verify
   * below is what catches a decorator that never calls the delegate.
   */
  @Test
  public void testIsOperationalFalse() {
    // Given
    when(delegate.isOperational()).thenReturn(false);

    // When
    boolean result = decorator.isOperational();

    // Then
    assertThat("Should return delegate result", result, is(false));
    verify(delegate).isOperational();
  }

  @Test
  public void testDeployApplicationWithFile() throws Exception {
    // Given
    File appLocation = mock(File.class);
    // The map is matched by equals, so a decorator passing a copy with the same two entries would
    // still pass. These tests do not prove that the same map instance is handed on.
    Map<String, String> properties = createTestProperties();
    // The stub returns the id it was given. A deployment that returned null, the unstubbed
    // default, would fail the equalTo check.
    when(delegate.deployApplication(APPLICATION_ID, appLocation, properties)).thenReturn(APPLICATION_ID);

    // When
    String result = decorator.deployApplication(APPLICATION_ID, appLocation, properties);

    // Then
    assertThat("Should return delegate result", result, is(equalTo(APPLICATION_ID)));
    verify(delegate).deployApplication(APPLICATION_ID, appLocation, properties);
  }

  /**
   * Covers the overload that adds DOMAIN_NAME before the properties. It is stubbed separately, so
   * routing it to the three-argument overload leaves the result null.
   */
  @Test
  public void testDeployApplicationWithFileAndDomain() throws Exception {
    // Given
    File appLocation = mock(File.class);
    Map<String, String> properties = createTestProperties();
    when(delegate.deployApplication(APPLICATION_ID, appLocation, DOMAIN_NAME, properties)).thenReturn(APPLICATION_ID);

    // When
    String result = decorator.deployApplication(APPLICATION_ID, appLocation, DOMAIN_NAME, properties);

    // Then
    assertThat("Should return delegate result", result, is(equalTo(APPLICATION_ID)));
    verify(delegate).deployApplication(APPLICATION_ID, appLocation, DOMAIN_NAME, properties);
  }

  /**
   * InputStream is abstract but mockable. The mock is never read; it is only compared by identity
   * when stubs and verifies match.
   */
  @Test
  public void testDeployApplicationWithInputStream() throws Exception {
    // Given
    InputStream inputStream = mock(InputStream.class);
    Map<String, String> properties = createTestProperties();
    when(delegate.deployApplication(APPLICATION_ID, inputStream, properties)).thenReturn(APPLICATION_ID);

    // When
    String result = decorator.deployApplication(APPLICATION_ID, inputStream, properties);

    // Then
    assertThat("Should return delegate result", result, is(equalTo(APPLICATION_ID)));
    verify(delegate).deployApplication(APPLICATION_ID, inputStream, properties);
  }

  @Test
  public void testDeployApplicationWithInputStreamAndDomain() throws Exception {
    // Given
    InputStream inputStream = mock(InputStream.class);
    Map<String, String> properties = createTestProperties();
    when(delegate.deployApplication(APPLICATION_ID, inputStream, DOMAIN_NAME, properties)).thenReturn(APPLICATION_ID);

    // When
    String result = decorator.deployApplication(APPLICATION_ID, inputStream, DOMAIN_NAME, properties);

    // Then
    assertThat("Should return delegate result", result, is(equalTo(APPLICATION_ID)));
    verify(delegate).deployApplication(APPLICATION_ID, inputStream, DOMAIN_NAME, properties);
  }

  /**
   * Domain deployment by file, checked the same way as application deployment: an equal id back
   * and one matching delegate call.
   */
  @Test
  public void testDeployDomainWithFile() throws Exception {
    // Given
    File domainLocation = mock(File.class);
    Map<String, String> properties = createTestProperties();
    when(delegate.deployDomain(DOMAIN_ID, domainLocation, properties)).thenReturn(DOMAIN_ID);

    // When
    String result = decorator.deployDomain(DOMAIN_ID, domainLocation, properties);

    // Then
    assertThat("Should return delegate result", result, is(equalTo(DOMAIN_ID)));
    verify(delegate).deployDomain(DOMAIN_ID, domainLocation, properties);
  }

  @Test
  public void testDeployDomainWithInputStream() throws Exception {
    // Given
    InputStream inputStream = mock(InputStream.class);
    Map<String, String> properties = createTestProperties();
    when(delegate.deployDomain(DOMAIN_ID, inputStream, properties)).thenReturn(DOMAIN_ID);

    // When
    String result = decorator.deployDomain(DOMAIN_ID, inputStream, properties);

    // Then
    assertThat("Should return delegate result", result, is(equalTo(DOMAIN_ID)));
    verify(delegate).deployDomain(DOMAIN_ID, inputStream, properties);
  }

  /**
   * No result to compare, so the single verify is the whole check.
   */
  @Test
  public void testDisposeApplication() throws Exception {
    // When
    decorator.disposeApplication(APPLICATION_ID);

    // Then
    verify(delegate).disposeApplication(APPLICATION_ID);
  }

  @Test
  public void testDisposeDomain() throws Exception {
    // When
    decorator.disposeDomain(DOMAIN_ID);

    // Then
    verify(delegate).disposeDomain(DOMAIN_ID);
  }

  @Test
  public void testTestConnectionApplication() throws Exception {
    // Given
    ConnectionValidationResult expectedResult = mock(ConnectionValidationResult.class);
    // Uses COMPONENT_ID with READ_TIMEOUT as the timeout argument. The result is compared with
    // sameInstance, so a wrapped or rebuilt result would fail.
    when(delegate.testConnectionApplication(APPLICATION_ID, COMPONENT_ID, READ_TIMEOUT)).thenReturn(expectedResult);

    // When
    ConnectionValidationResult result = decorator.testConnectionApplication(APPLICATION_ID, COMPONENT_ID, READ_TIMEOUT);

    // Then
    assertThat("Should return delegate result", result, is(sameInstance(expectedResult)));
    verify(delegate).testConnectionApplication(APPLICATION_ID, COMPONENT_ID, READ_TIMEOUT);
  }

  @Test
  public void testTestConnectionDomain() throws Exception {
    // Given
    ConnectionValidationResult expectedResult = mock(ConnectionValidationResult.class);
    when(delegate.testConnectionDomain(DOMAIN_ID, COMPONENT_ID, READ_TIMEOUT)).thenReturn(expectedResult);

    // When
    ConnectionValidationResult result = decorator.testConnectionDomain(DOMAIN_ID, COMPONENT_ID, READ_TIMEOUT);

    // Then
    assertThat("Should return delegate result", result, is(sameInstance(expectedResult)));
    verify(delegate).testConnectionDomain(DOMAIN_ID, COMPONENT_ID, READ_TIMEOUT);
  }

  @Test
  public void testTestConnectionWithDependencies() throws Exception {
    // Given
    List<BundleDescriptor> dependencies = createTestBundleDescriptors();
    ArtifactDeclaration artifactDeclaration = mock(ArtifactDeclaration.class);
    ConnectionValidationResult expectedResult = mock(ConnectionValidationResult.class);
    // The dependency list holds two distinct mocks. List equality compares elements in order by
    // identity, so reordering or dropping one breaks the match.
    when(delegate.testConnection(dependencies, artifactDeclaration, COMPONENT_ID, READ_TIMEOUT)).thenReturn(expectedResult);

    // When
    ConnectionValidationResult result = decorator.testConnection(dependencies, artifactDeclaration, COMPONENT_ID, READ_TIMEOUT);

    // Then
    assertThat("Should return delegate result", result, is(sameInstance(expectedResult)));
    verify(delegate).testConnection(dependencies, artifactDeclaration, COMPONENT_ID, READ_TIMEOUT);
  }

  @Test
  public void testTestConnectionWithSessionId() {
    // Given
    ConnectionValidationResult expectedResult = mock(ConnectionValidationResult.class);
    // The session-based overload takes only a session id and a config name, with no timeout.
    when(delegate.testConnection(SESSION_ID, CONFIG_NAME)).thenReturn(expectedResult);

    // When
    ConnectionValidationResult result = decorator.testConnection(SESSION_ID, CONFIG_NAME);

    // Then
    assertThat("Should return delegate result", result, is(sameInstance(expectedResult)));
    verify(delegate).testConnection(SESSION_ID, CONFIG_NAME);
  }

  @Test
  public void testGetMetadataKeysApplication() throws Exception {
    // Given
    MetadataResult<MetadataKeysContainer> expectedResult = mock(MetadataResult.class);
    when(delegate.getMetadataKeysApplication(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT)).thenReturn(expectedResult);

    // When
    MetadataResult<MetadataKeysContainer> result = decorator.getMetadataKeysApplication(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);

    // Then
    assertThat("Should return delegate result", result, is(sameInstance(expectedResult)));
    verify(delegate).getMetadataKeysApplication(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);
  }

  @Test
  public void testGetMetadataKeysDomain() throws Exception {
    // Given
    MetadataResult<MetadataKeysContainer> expectedResult = mock(MetadataResult.class);
    when(delegate.getMetadataKeysDomain(DOMAIN_ID, COMPONENT_LOCATION, READ_TIMEOUT)).thenReturn(expectedResult);

    // When
    MetadataResult<MetadataKeysContainer> result = decorator.getMetadataKeysDomain(DOMAIN_ID, COMPONENT_LOCATION, READ_TIMEOUT);

    // Then
    assertThat("Should return delegate result", result, is(sameInstance(expectedResult)));
    verify(delegate).getMetadataKeysDomain(DOMAIN_ID, COMPONENT_LOCATION, READ_TIMEOUT);
  }

  @Test
  public void testGetOperationMetadata() throws Exception {
    // Given
    MetadataResult<ComponentMetadataDescriptor<OperationModel>> expectedResult = mock(MetadataResult.class);
    when(delegate.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT)).thenReturn(expectedResult);

    // When
    MetadataResult<ComponentMetadataDescriptor<OperationModel>> result = decorator.getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);

    // Then
    assertThat("Should return delegate result", result, is(sameInstance(expectedResult)));
    verify(delegate).getOperationMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);
  }

  @Test
  public void testGetSourceMetadata() throws Exception {
    // Given
    MetadataResult<ComponentMetadataDescriptor<SourceModel>> expectedResult = mock(MetadataResult.class);
    when(delegate.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT)).thenReturn(expectedResult);

    // When
    MetadataResult<ComponentMetadataDescriptor<SourceModel>> result = decorator.getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);

    // Then
    assertThat("Should return delegate result", result, is(sameInstance(expectedResult)));
    verify(delegate).getSourceMetadata(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);
  }

  @Test
  public void testGetComponentMetadata() {
    // Given
    ComponentElementDeclaration componentElementDeclaration = mock(ComponentElementDeclaration.class);
    MetadataResult<ComponentMetadataTypesDescriptor> expectedResult = mock(MetadataResult.class);
    // true here and false in the keys test. Between them, both values of the flag are seen to be
    // passed through unchanged.
    boolean ignoreCache = true;
    when(delegate.getComponentMetadata(SESSION_ID, componentElementDeclaration, ignoreCache)).thenReturn(expectedResult);

    // When
    MetadataResult<ComponentMetadataTypesDescriptor> result = decorator.getComponentMetadata(SESSION_ID, componentElementDeclaration, ignoreCache);

    // Then
    assertThat("Should return delegate result", result, is(sameInstance(expectedResult)));
    verify(delegate).getComponentMetadata(SESSION_ID, componentElementDeclaration, ignoreCache);
  }

  @Test
  public void testGetComponentMetadataKeys() {
    // Given
    ComponentElementDeclaration componentElementDeclaration = mock(ComponentElementDeclaration.class);
    MetadataResult<MetadataKeysContainer> expectedResult = mock(MetadataResult.class);
    // false is the default for booleans, but the flag still has to equal the stubbed argument for
    // the mock result to come back.
    boolean ignoreCache = false;
    when(delegate.getComponentMetadataKeys(SESSION_ID, componentElementDeclaration, ignoreCache)).thenReturn(expectedResult);

    // When
    MetadataResult<MetadataKeysContainer> result = decorator.getComponentMetadataKeys(SESSION_ID, componentElementDeclaration, ignoreCache);

    // Then
    assertThat("Should return delegate result", result, is(sameInstance(expectedResult)));
    verify(delegate).getComponentMetadataKeys(SESSION_ID, componentElementDeclaration, ignoreCache);
  }

  @Test
  public void testGetSampleDataApplication() throws Exception {
    // Given
    SampleDataMessageModelResult expectedResult = mock(SampleDataMessageModelResult.class);
    when(delegate.getSampleDataApplication(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT)).thenReturn(expectedResult);

    // When
    SampleDataMessageModelResult result = decorator.getSampleDataApplication(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);

    // Then
    assertThat("Should return delegate result", result, is(sameInstance(expectedResult)));
    verify(delegate).getSampleDataApplication(APPLICATION_ID, COMPONENT_LOCATION, READ_TIMEOUT);
  }

  @Test
  public void testGetSampleData() {
    // Given
    ComponentElementDeclaration componentElementDeclaration = mock(ComponentElementDeclaration.class);
    SampleDataMessageModelResult expectedResult = mock(SampleDataMessageModelResult.class);
    // Session-based sample data takes no timeout, unlike the application variant above.
    when(delegate.getSampleData(SESSION_ID, componentElementDeclaration)).thenReturn(expectedResult);

    // When
    SampleDataMessageModelResult result = decorator.getSampleData(SESSION_ID, componentElementDeclaration);

    // Then
    assertThat("Should return delegate result", result, is(sameInstance(expectedResult)));
    verify(delegate).getSampleData(SESSION_ID, componentElementDeclaration);
  }

  /**
   * Cache disposal is void, so forwarding of both the id and HASH_KEY is checked only through
   * verify.
   */
  @Test
  public void testDisposeApplicationMetadataCache() {
    // When
    decorator.disposeApplicationMetadataCache(APPLICATION_ID, HASH_KEY);

    // Then
    verify(delegate).disposeApplicationMetadataCache(APPLICATION_ID, HASH_KEY);
  }

  @Test
  public void testDisposeDomainMetadataCache() {
    // When
    decorator.disposeDomainMetadataCache(DOMAIN_ID, HASH_KEY);

    // Then
    verify(delegate).disposeDomainMetadataCache(DOMAIN_ID, HASH_KEY);
  }

  /**
   * Enabling history declares a checked exception, hence throws Exception. Disabling, below, needs
   * none.
   */
  @Test
  public void testEnableMessageHistory() throws Exception {
    // When
    decorator.enableMessageHistory(APPLICATION_ID);

    // Then
    verify(delegate).enableMessageHistory(APPLICATION_ID);
  }

  @Test
  public void testDisableMessageHistory() {
    // When
    decorator.disableMessageHistory(APPLICATION_ID);

    // Then
    verify(delegate).disableMessageHistory(APPLICATION_ID);
  }

  @Test
  public void testConsumeMessageHistoryNotifications() {
    // Given
    List<AgentTrackingNotificationResponse> expectedResponses = createTestTrackingResponses();
    // Returns a list of two mocks. An unstubbed List method gives an empty list, so the
    // sameInstance check separates real forwarding from the default.
    when(delegate.consumeMessageHistoryNotifications(APPLICATION_ID, CHUNK_SIZE)).thenReturn(expectedResponses);

    // When
    List<AgentTrackingNotificationResponse> result = decorator.consumeMessageHistoryNotifications(APPLICATION_ID, CHUNK_SIZE);

    // Then
    assertThat("Should return delegate result", result, is(sameInstance(expectedResponses)));
    verify(delegate).consumeMessageHistoryNotifications(APPLICATION_ID, CHUNK_SIZE);
  }

  @Test
  public void testRunDataWeaveApplication() {
    // Given
    PreviewRequest request = mock(PreviewRequest.class);
    PreviewResponse expectedResponse = mock(PreviewResponse.class);
    // The PreviewRequest mock is passed through by identity and the PreviewResponse must come back
    // as the same object.
    when(delegate.runDataWeaveApplication(APPLICATION_ID, request)).thenReturn(expectedResponse);

    // When
    PreviewResponse result = decorator.runDataWeaveApplication(APPLICATION_ID, request);

    // Then
    assertThat("Should return delegate result", result, is(sameInstance(expectedResponse)));
    verify(delegate).runDataWeaveApplication(APPLICATION_ID, request);
  }

  @Test
  public void testRunDataWeaveDomain() {
    // Given
    PreviewRequest request = mock(PreviewRequest.class);
    PreviewResponse expectedResponse = mock(PreviewResponse.class);
    // Domain DataWeave preview, stubbed on DOMAIN_ID so a call sent to the application variant
    // would fail.
    when(delegate.runDataWeaveDomain(DOMAIN_ID, request)).thenReturn(expectedResponse);

    // When
    PreviewResponse result = decorator.runDataWeaveDomain(DOMAIN_ID, request);

    // Then
    assertThat("Should return delegate result", result, is(sameInstance(expectedResponse)));
    verify(delegate).runDataWeaveDomain(DOMAIN_ID, request);
  }

  @Test
  public void testGetValuesApplication() {
    // Given
    ValueResult expectedResult = mock(ValueResult.class);
    // PROVIDER_NAME is the third argument, after the location. Swapping the two strings would miss
    // the stub.
    when(delegate.getValuesApplication(APPLICATION_ID, COMPONENT_LOCATION, PROVIDER_NAME)).thenReturn(expectedResult);

    // When
    ValueResult result = decorator.getValuesApplication(APPLICATION_ID, COMPONENT_LOCATION, PROVIDER_NAME);

    // Then
    assertThat("Should return delegate result", result, is(sameInstance(expectedResult)));
    verify(delegate).getValuesApplication(APPLICATION_ID, COMPONENT_LOCATION, PROVIDER_NAME);
  }

  @Test
  public void testGetValuesDomain() {
    // Given
    ValueResult expectedResult = mock(ValueResult.class);
    when(delegate.getValuesDomain(DOMAIN_ID, COMPONENT_LOCATION, PROVIDER_NAME)).thenReturn(expectedResult);

    // When
    ValueResult result = decorator.getValuesDomain(DOMAIN_ID, COMPONENT_LOCATION, PROVIDER_NAME);

    // Then
    assertThat("Should return delegate result", result, is(sameInstance(expectedResult)));
    verify(delegate).getValuesDomain(DOMAIN_ID, COMPONENT_LOCATION, PROVIDER_NAME);
  }

  @Test
  public void testGetValues() {
    // Given
    ParameterizedElementDeclaration parameterizedElementDeclaration = mock(ParameterizedElementDeclaration.class);
    ValueResult expectedResult = mock(ValueResult.class);
    // Session-based value lookup takes a parameterised declaration in place of a location.
    when(delegate.getValues(SESSION_ID, parameterizedElementDeclaration, PROVIDER_NAME)).thenReturn(expectedResult);

    // When
    ValueResult result = decorator.getValues(SESSION_ID, parameterizedElementDeclaration, PROVIDER_NAME);

    // Then
    assertThat("Should return delegate result", result, is(sameInstance(expectedResult)));
    verify(delegate).getValues(SESSION_ID, parameterizedElementDeclaration, PROVIDER_NAME);
  }

  @Test
  public void testGetFieldValues() {
    // Given
    ParameterizedElementDeclaration parameterizedElementDeclaration = mock(ParameterizedElementDeclaration.class);
    ValueResult expectedResult = mock(ValueResult.class);
    // Adds TARGET_SELECTOR as a fourth argument. All four must be forwarded in order to match.
    when(delegate.getFieldValues(SESSION_ID, parameterizedElementDeclaration, PROVIDER_NAME, TARGET_SELECTOR)).thenReturn(expectedResult);

    // When
    ValueResult result = decorator.getFieldValues(SESSION_ID, parameterizedElementDeclaration, PROVIDER_NAME, TARGET_SELECTOR);

    // Then
    assertThat("Should return delegate result", result, is(sameInstance(expectedResult)));
    verify(delegate).getFieldValues(SESSION_ID, parameterizedElementDeclaration, PROVIDER_NAME, TARGET_SELECTOR);
  }

  @Test
  public void testCreateDeclarationSession() {
    // Given
    DeclarationSessionCreationRequest request = mock(DeclarationSessionCreationRequest.class);
    // The session id returned by the delegate is the decorator's result, compared by equalTo.
    when(delegate.createDeclarationSession(request)).thenReturn(SESSION_ID);

    // When
    String result = decorator.createDeclarationSession(request);

    // Then
    assertThat("Should return delegate result", result, is(equalTo(SESSION_ID)));
    verify(delegate).createDeclarationSession(request);
  }

  /**
   * Disposal is void; verify checks that SESSION_ID reached the delegate.
   */
  @Test
  public void testDisposeDeclarationSession() {
    // When
    decorator.disposeDeclarationSession(SESSION_ID);

    // Then
    verify(delegate).disposeDeclarationSession(SESSION_ID);
  }

  /**
   * Builds a new two-entry map on each call. Each test makes one map and uses it for both the stub
   * and the verify.
   */
  private Map<String, String> createTestProperties() {
    Map<String, String> properties = new HashMap<>();
    properties.put("key1", "value1");
    properties.put("key2", "value2");
    return properties;
  }

  /**
   * Two separate mocks, so the list has two distinct elements and its order counts for list
   * equality.
   */
  private List<BundleDescriptor> createTestBundleDescriptors() {
    List<BundleDescriptor> descriptors = new ArrayList<>();
    descriptors.add(mock(BundleDescriptor.class));
    descriptors.add(mock(BundleDescriptor.class));
    return descriptors;
  }

  /**
   * Fresh list per call. The test that uses it compares by identity, so the list must be the
   * stubbed instance and not an equal copy.
   */
  private List<AgentTrackingNotificationResponse> createTestTrackingResponses() {
    List<AgentTrackingNotificationResponse> responses = new ArrayList<>();
    responses.add(mock(AgentTrackingNotificationResponse.class));
    responses.add(mock(AgentTrackingNotificationResponse.class));
    return responses;
  }

  /**
   * Concrete implementation of AbstractRuntimeToolingServiceDecorator for testing purposes.
   */
  private static class TestRuntimeToolingServiceDecorator extends AbstractRuntimeToolingServiceDecorator {

    /**
     * Hands the delegate to the base class constructor. This is how every forwarded call in the
     * tests reaches the mock.
     */
    public TestRuntimeToolingServiceDecorator(RuntimeToolingService delegate) {
      super(delegate);
    }

    /**
     * Declared public here and returning super.getDelegate() unchanged. This lets the test class
     * call it, and testConstructorAndGetDelegate checks whatever the base class kept from the
     * constructor.
     */
    @Override
    public RuntimeToolingService getDelegate() {
      return super.getDelegate();
    }
  }
}
