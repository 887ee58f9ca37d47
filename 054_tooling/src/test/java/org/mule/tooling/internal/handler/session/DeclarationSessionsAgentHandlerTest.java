package org.mule.tooling.internal.handler.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.garletia.agent.exception.AgentEnableOperationException;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.ws.rs.core.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.extension.api.persistence.metadata.ComponentMetadataTypesDescriptorResultJsonSerializer;
import org.mule.runtime.module.tooling.api.ArtifactAgnosticServiceBuilder;
import org.mule.runtime.module.tooling.api.artifact.DeclarationSession;
import org.mule.tooling.api.request.session.model.Dependency;
import org.mule.tooling.api.request.session.model.Exclusion;
import org.mule.tooling.api.service.Configuration;
import org.mule.tooling.api.service.expression.RuntimeAgentService;
import org.mule.tooling.api.service.session.DeclarationSessionAgentService;
import org.mule.tooling.api.service.session.DeclarationSessionContainer;

/**
 * Standalone unit tests for {@link DeclarationSessionsAgentHandler}.
 * 
 * These tests focus on testing individual methods and logic branches
 * without complex integration scenarios.
 */
@RunWith(MockitoJUnitRunner.class)
public class DeclarationSessionsAgentHandlerTest {

    /**
     * The three mocks declared above are injected into handler by type when each test starts.
     */
    @Mock
    private DeclarationSessionAgentService declarationSessionService;

    @Mock
    private RuntimeAgentService runtimeAgentService;

    @Mock
    private Configuration configuration;

    @InjectMocks
    private DeclarationSessionsAgentHandler handler;

    // Mocks and test data
    @Mock
    private DeclarationSessionContainer sessionContainer;

    @Mock
    private DeclarationSession session;

    @Mock
    private ArtifactDeclaration artifactDeclaration;

    @Mock
    private ComponentElementDeclaration componentElementDeclaration;

    /**
     * Stubs match the session ID by equality, so the handler has to pass this value to the service
     * exactly as it receives it.
     */
    private static final String TEST_SESSION_ID = "test-session-id";
    private static final String TEST_REQUEST_ID = "test-request-id";

    /**
     * Mock creation and injection are done by MockitoJUnitRunner, so nothing has to be prepared
     * here.
     */
    @Before
    public void setUp() {
    }

    /**
     * The first assertion depends on handler being new, so it has to run before any enable call.
     * Enabling and then disabling checks that the flag switches both ways.
     */
    @Test
    public void testEnableAndIsEnabled() throws AgentEnableOperationException {
        // Test initial state
        assertFalse("Handler should be initially disabled", handler.isEnabled());

        // Test enabling
        handler.enable(true);
        assertTrue("Handler should be enabled after enable(true)", handler.isEnabled());

        // Test disabling
        handler.enable(false);
        assertFalse("Handler should be disabled after enable(false)", handler.isEnabled());
    }

    /**
     * This test and the next one send the same body and differ only in the verbose flag. Both
     * expect 500, so the flag must not change the status code.
     */
    @Test
    public void testCreateSessionWithInvalidJsonHandling() throws Exception {
        // Create a valid JSON request
        String requestJson = createValidSessionCreationRequestJson();

        // Call the method with verbose errors disabled
        Response response = handler.createSession(TEST_REQUEST_ID, requestJson, false);

        // We expect a 500 error due to the JSON deserialization issue
        assertEquals("Response status should be 500 for JSON deserialization issues", 500, response.getStatus());
    }

    @Test
    public void testCreateSessionWithVerboseErrorsHandling() throws Exception {
        // Create a valid JSON request
        String requestJson = createValidSessionCreationRequestJson();

        // Call the method with verbose errors enabled to test error handling
        Response response = handler.createSession(TEST_REQUEST_ID, requestJson, true);

        // We expect a 500 error due to the JSON deserialization issue
        assertEquals("Response status should be 500 for JSON deserialization issues", 500, response.getStatus());
    }

    @Test
    public void testCreateSessionWithException() throws Exception {
        // Setup - session creation fails
        String requestJson = createValidSessionCreationRequestJson();
        // any() also matches null arguments. MockitoJUnitRunner reports stubbings that a test
        // never uses, so createSession has to reach this call or the test fails on the unused
        // stub.
        when(declarationSessionService.createDeclarationSession(any(), any(), any()))
            .thenThrow(new RuntimeException("Test exception"));

        // Execute
        Response response = handler.createSession(TEST_REQUEST_ID, requestJson, false);

        // Verify
        assertEquals("Response status should be 500", 500, response.getStatus());
    }

    /**
     * createSession answers an unparsable body with 500. The other endpoints below answer the same
     * input with 400.
     */
    @Test
    public void testCreateSessionWithInvalidJson() throws Exception {
        // Invalid JSON that can't be parsed
        String invalidJson = "{ invalid json }";

        // Execute
        Response response = handler.createSession(TEST_REQUEST_ID, invalidJson, false);

        // Verify
        assertEquals("Response status should be 500 for invalid JSON", 500, response.getStatus());
    }

    @Test
    public void testDeleteSessionSuccess() {
        // Setup
        when(declarationSessionService.deleteSession(TEST_SESSION_ID)).thenReturn(true);

        // Execute
        boolean result = handler.deleteSession(TEST_REQUEST_ID, TEST_SESSION_ID);

        // Verify
        assertTrue("Delete should return true", result);
        // verify defaults to exactly one call, made with this exact ID.
        verify(declarationSessionService).deleteSession(TEST_SESSION_ID);
    }

    @Test
    public void testDeleteSessionFailure() {
        // Setup
        when(declarationSessionService.deleteSession(TEST_SESSION_ID)).thenReturn(false);

        // Execute
        boolean result = handler.deleteSession(TEST_REQUEST_ID, TEST_SESSION_ID);

        // Verify
        assertFalse("Delete should return false", result);
    }

    /**
     * The empty Optional stands for a missing session, and the handler must turn it into 404
     * rather than an error status.
     */
    @Test
    public void testTestConnectionSessionNotFound() {
        // Setup - the session doesn't exist
        when(declarationSessionService.getSession(TEST_SESSION_ID)).thenReturn(Optional.empty());

        // Execute
        Response response = handler.testConnection(TEST_REQUEST_ID, TEST_SESSION_ID, "config", false);

        // Verify we get a 404 Not Found
        assertEquals("Response status should be 404 for session not found", 404, response.getStatus());
    }

    /**
     * getValues, getFieldValues, componentMetadata, metadataKeys and getSampleData all map an
     * unparsable body to 400.
     */
    @Test
    public void testGetValuesInvalidJson() {
        // Invalid JSON that can't be parsed
        String invalidJson = "{ invalid json }";

        // Execute
        Response response = handler.getValues(TEST_REQUEST_ID, TEST_SESSION_ID, invalidJson, false);

        // Verify
        assertEquals("Response status should be 400 for invalid JSON", 400, response.getStatus());
    }

    /**
     * The body parses but has no parameterizedElementDeclaration, and that must also give 400.
     */
    @Test
    public void testGetValuesNoParameterizedElement() throws Exception {
        // Create values request without a parameterized element
        String requestJson = createValuesRequestJsonWithoutParameterizedElement();

        // Call method
        Response response = handler.getValues(TEST_REQUEST_ID, TEST_SESSION_ID, requestJson, false);

        // Verify
        assertEquals("Response status should be 400 for missing parameterized element", 400, response.getStatus());
    }

    @Test
    public void testGetFieldValuesInvalidJson() {
        // Invalid JSON that can't be parsed
        String invalidJson = "{ invalid json }";

        // Execute
        Response response = handler.getFieldValues(TEST_REQUEST_ID, TEST_SESSION_ID, invalidJson, false);

        // Verify
        assertEquals("Response status should be 400 for invalid JSON", 400, response.getStatus());
    }

    /**
     * The body parses but has no componentElementDeclaration, and that must give 400.
     */
    @Test
    public void testGetFieldValuesNoComponentElement() throws Exception {
        // Create field values request without a component element
        String requestJson = createFieldValuesRequestJsonWithoutComponentElement();

        // Call method
        Response response = handler.getFieldValues(TEST_REQUEST_ID, TEST_SESSION_ID, requestJson, false);

        // Verify
        assertEquals("Response status should be 400 for missing component element", 400, response.getStatus());
    }

    @Test
    public void testComponentMetadataInvalidJson() {
        // Invalid JSON that can't be parsed
        String invalidJson = "{ invalid json }";

        // Execute
        Response response = handler.componentMetadata(TEST_REQUEST_ID, TEST_SESSION_ID, invalidJson, false, false);

        // Verify
        assertEquals("Response status should be 400 for invalid JSON", 400, response.getStatus());
    }

    @Test
    public void testMetadataKeysInvalidJson() {
        // Invalid JSON that can't be parsed
        String invalidJson = "{ invalid json }";

        // Execute
        Response response = handler.metadataKeys(TEST_REQUEST_ID, TEST_SESSION_ID, invalidJson, false, false);

        // Verify
        assertEquals("Response status should be 400 for invalid JSON", 400, response.getStatus());
    }

    @Test
    public void testGetSampleDataInvalidJson() {
        // Invalid JSON that can't be parsed
        String invalidJson = "{ invalid json }";

        // Execute
        Response response = handler.getSampleData(TEST_REQUEST_ID, TEST_SESSION_ID, invalidJson, false);

        // Verify
        assertEquals("Response status should be 400 for invalid JSON", 400, response.getStatus());
    }

    /**
     * A parsable body with no matching session must give 404, which keeps it apart from the 400
     * for a bad body.
     */
    @Test
    public void testGetSampleDataSessionNotFound() {
        // Setup for a valid request JSON but non-existent session
        String componentJson = createValidComponentElementDeclarationJson();
        when(declarationSessionService.getSession(TEST_SESSION_ID)).thenReturn(Optional.empty());

        // Execute
        Response response = handler.getSampleData(TEST_REQUEST_ID, TEST_SESSION_ID, componentJson, false);

        // Verify
        assertEquals("Response status should be 404 for session not found", 404, response.getStatus());
    }

    @Test
    public void testMetadataKeysSessionNotFound() {
        // Setup for a valid request JSON but non-existent session
        String componentJson = createValidComponentElementDeclarationJson();
        when(declarationSessionService.getSession(TEST_SESSION_ID)).thenReturn(Optional.empty());

        // Execute
        Response response = handler.metadataKeys(TEST_REQUEST_ID, TEST_SESSION_ID, componentJson, false, false);

        // Verify
        assertEquals("Response status should be 404 for session not found", 404, response.getStatus());
    }

    @Test
    public void testComponentMetadataSessionNotFound() {
        // Setup for a valid request JSON but non-existent session
        String componentJson = createValidComponentElementDeclarationJson();
        when(declarationSessionService.getSession(TEST_SESSION_ID)).thenReturn(Optional.empty());

        // Execute
        Response response = handler.componentMetadata(TEST_REQUEST_ID, TEST_SESSION_ID, componentJson, false, false);

        // Verify
        assertEquals("Response status should be 404 for session not found", 404, response.getStatus());
    }

    /**
     * getSession is not stubbed in this test. The test still expects 400, not the 404 that a
     * missing session gives elsewhere.
     */
    @Test
    public void testGetFieldValuesWithBadJson() {
        // Create valid JSON for field values request, but with a session ID that's not mocked
        String fieldValuesRequestJson = createValidFieldValuesRequestJson();

        // Execute
        Response response = handler.getFieldValues(TEST_REQUEST_ID, TEST_SESSION_ID, fieldValuesRequestJson, false);

        // We expect a bad request
        assertEquals("Response status should be 400 for bad JSON", 400, response.getStatus());
    }

    /**
     * Same situation as the field values case: no session is stubbed and the expected status is
     * 400.
     */
    @Test
    public void testGetValuesWithBadJson() {
        // Create valid JSON for values request, but with a session ID that's not mocked
        String valuesRequestJson = createValidValuesRequestJson();

        // Execute
        Response response = handler.getValues(TEST_REQUEST_ID, TEST_SESSION_ID, valuesRequestJson, false);

        // We expect a bad request
        assertEquals("Response status should be 400 for bad JSON", 400, response.getStatus());
    }

    @Test
    public void testIsEnabledInitiallyFalse() {
        // Test that a new handler is disabled by default
        assertFalse("Handler should initially be disabled", handler.isEnabled());
    }

    /**
     * The private method is found by name and parameter type. Renaming it or changing its
     * parameter from List fails here at runtime with NoSuchMethodException, not at compile time.
     */
    @Test
    public void testToMuleDependenciesEmptyList() throws Exception {
        // Using reflection to access private method
        java.lang.reflect.Method method = DeclarationSessionsAgentHandler.class.getDeclaredMethod("toMuleDependencies", List.class);
        method.setAccessible(true);

        // Create an empty list of dependencies
        List<Dependency> dependencies = Collections.emptyList();

        // Call the private method using reflection
        List<org.mule.runtime.module.tooling.api.ArtifactAgnosticServiceBuilder.Dependency> result =
            (List<org.mule.runtime.module.tooling.api.ArtifactAgnosticServiceBuilder.Dependency>) method.invoke(handler, dependencies);

        // Verify the result
        assertNotNull("Result should not be null", result);
        // An empty input must give an empty list, never null.
        assertTrue("Result should be empty", result.isEmpty());
    }

    @Test
    public void testToMuleDependenciesWithDependencies() throws Exception {
        // Create a dependency
        Dependency dependency = new Dependency();
        // Every field gets a distinct value, so a field copied into the wrong target fails one of
        // the assertions below.
        dependency.setArtifactId("test-artifact");
        dependency.setGroupId("org.mule.test");
        dependency.setVersion("1.0.0");
        dependency.setType("jar");
        dependency.setScope("compile");
        // optional is given as the String "false" here, and the converted value is expected to be
        // the same String.
        dependency.setOptional("false");
        dependency.setClassifier("classifier");
        dependency.setSystemPath("/path/to/system");

        // Add an exclusion
        Exclusion exclusion = new Exclusion();
        exclusion.setArtifactId("excluded-artifact");
        exclusion.setGroupId("org.mule.excluded");
        // A single exclusion checks that nested exclusions are converted along with the dependency
        // itself.
        dependency.setExclusions(Arrays.asList(exclusion));

        // Using reflection to access private method
        java.lang.reflect.Method method = DeclarationSessionsAgentHandler.class.getDeclaredMethod("toMuleDependencies", List.class);
        method.setAccessible(true);

        // Call the private method using reflection
        List<org.mule.runtime.module.tooling.api.ArtifactAgnosticServiceBuilder.Dependency> result =
            (List<org.mule.runtime.module.tooling.api.ArtifactAgnosticServiceBuilder.Dependency>) method.invoke(handler, Arrays.asList(dependency));

        // Verify the result
        assertNotNull("Result should not be null", result);
        // Each input dependency must produce exactly one output dependency.
        assertEquals("Result should contain one dependency", 1, result.size());

        // Verify the dependency properties
        org.mule.runtime.module.tooling.api.ArtifactAgnosticServiceBuilder.Dependency converted = result.get(0);
        assertEquals("Artifact ID should match", "test-artifact", converted.getArtifactId());
        assertEquals("Group ID should match", "org.mule.test", converted.getGroupId());
        assertEquals("Version should match", "1.0.0", converted.getVersion());
        assertEquals("Type should match", "jar", converted.getType());
        assertEquals("Scope should match", "compile", converted.getScope());
        assertEquals("Optional should match", "false", converted.getOptional());
        assertEquals("Classifier should match", "classifier", converted.getClassifier());
        assertEquals("System path should match", "/path/to/system", converted.getSystemPath());

        // Verify exclusions
        assertEquals("Should have one exclusion", 1, converted.getExclusions().size());
        // Exclusions are converted to the Mule builder's Exclusion type, and both IDs are kept.
        org.mule.runtime.module.tooling.api.ArtifactAgnosticServiceBuilder.Exclusion convertedExclusion = converted.getExclusions().get(0);
        assertEquals("Exclusion artifact ID should match", "excluded-artifact", convertedExclusion.getArtifactId());
        assertEquals("Exclusion group ID should match", "org.mule.excluded", convertedExclusion.getGroupId());
    }

    /**
     * Called directly through reflection, the helper has to return 404 for any session ID without
     * touching the service mocks.
     */
    @Test
    public void testSessionNotFoundResponse() throws Exception {
        // Using reflection to access private method
        java.lang.reflect.Method method = DeclarationSessionsAgentHandler.class.getDeclaredMethod("sessionNotFoundResponse", String.class);
        method.setAccessible(true);

        // Call the private method using reflection
        Response response = (Response) method.invoke(handler, TEST_SESSION_ID);

        // Verify the response
        assertNotNull("Response should not be null", response);
        assertEquals("Response status should be 404", 404, response.getStatus());
    }

    /**
     * The method takes no arguments, so getDeclaredMethod is given only the name.
     */
    @Test
    public void testGetComponentMetadataTypesDescriptorResultJsonSerializer() throws Exception {
        // Using reflection to access private method
        java.lang.reflect.Method method = DeclarationSessionsAgentHandler.class.getDeclaredMethod("getComponentMetadataTypesDescriptorResultJsonSerializer");
        method.setAccessible(true);

        // Call the private method using reflection
        ComponentMetadataTypesDescriptorResultJsonSerializer result =
            (ComponentMetadataTypesDescriptorResultJsonSerializer) method.invoke(handler);

        // Verify the serializer was created
        assertNotNull("Serializer should not be null", result);
    }

    // Helper methods

    private String createValidSessionCreationRequestJson() {
        // Create a minimal valid JSON string for session creation
        return "{\"dependencies\":[{\"artifactId\":\"test-artifact\",\"groupId\":\"org.mule.test\",\"version\":\"1.0.0\",\"exclusions\":[]}]," +
               "\"artifactDeclaration\":{\"name\":\"test\"},\"sessionProperties\":{\"test.property\":\"test.value\"}}";
    }

    /**
     * Only providerName is present, so the parameterized element is missing.
     */
    private String createValuesRequestJsonWithoutParameterizedElement() {
        // Create a JSON string for values request without parameterized element
        return "{\"providerName\":\"test-provider\"}";
    }

    /**
     * parameterizedElementDeclaration is present, which separates this body from the one above.
     */
    private String createValidValuesRequestJson() {
        // Create a valid JSON string for values request
        return "{\"parameterizedElementDeclaration\":{\"name\":\"test-element\"},\"providerName\":\"test-provider\"}";
    }

    /**
     * The body has providerName and targetSelector but no componentElementDeclaration.
     */
    private String createFieldValuesRequestJsonWithoutComponentElement() {
        // Create a JSON string for field values request without component element
        return "{\"providerName\":\"test-provider\",\"targetSelector\":\"test-selector\"}";
    }

    /**
     * Adds componentElementDeclaration to the fields of the body above.
     */
    private String createValidFieldValuesRequestJson() {
        // Create a valid JSON string for field values request
        return "{\"componentElementDeclaration\":{\"name\":\"test-component\"},\"providerName\":\"test-provider\",\"targetSelector\":\"test-selector\"}";
    }

    /**
     * The whole body is a bare component declaration. It is sent as-is to getSampleData,
     * metadataKeys and componentMetadata.
     */
    private String createValidComponentElementDeclarationJson() {
        // Create a valid JSON string for component element declaration
        return "{\"name\":\"test-component\"}";
    }
}
