/*
 * Unit tests for the Applications REST client, run against a fully mocked JAX-RS chain instead of
 * a live server. Each test stubs the fluent sequence the client walks: the client's target for the
 * applications URL, one or more query parameters, a JSON request builder, an optional read-timeout
 * property, then GET or PUT, the status family, and finally the entity read. The tests cover four
 * paths: the GET list call, the PUT with a model body, the PUT with a stream and artifactId, and
 * the PUT with a stream, artifactId and domainName. For each path the tests check a successful
 * read, that a timeout of zero skips the timeout property, and that a non-successful status family
 * raises ToolingAgentHandlerException.
 */
package org.mule.tooling.agent.rest.client.tooling.applications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientProperties;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.ApplicationId;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationName.ApplicationName;
import org.mule.tooling.agent.rest.client.tooling.applications.model.ApplicationsGETResponse;
import org.mule.tooling.agent.rest.client.tooling.applications.model.ApplicationsPUTBody;
import org.mule.tooling.agent.rest.client.tooling.applications.model.ApplicationsPUTResponse;

@RunWith(MockitoJUnitRunner.class)
public class ApplicationsTest {

    /**
     * Root handed to the client under test, and the prefix of every URL it is expected to build.
     */
    private static final String BASE_URL = "http://localhost:8080";
    /**
     * Applications is expected to append "/applications" to the root it was given. client.target
     * is stubbed only for this exact string, so any other URL gets null from the mock and the
     * chain fails.
     */
    private static final String EXPECTED_BASE_URL = BASE_URL + "/applications";
    /**
     * A positive timeout used where the tests expect ClientProperties.READ_TIMEOUT to be set on
     * the builder with exactly this value.
     */
    private static final int READ_TIMEOUT = 5000;

    /**
     * Start of the mocked chain. Each stubbed step returns the next mock, so the class under test
     * can call its fluent API unchanged.
     */
    @Mock
    private Client mockClient;
    
    @Mock
    private WebTarget mockWebTarget;
    
    @Mock
    private Invocation.Builder mockInvocationBuilder;
    
    /**
     * A single response mock serves GET and PUT alike. Its status family decides between reading
     * the entity and throwing.
     */
    @Mock
    private Response mockResponse;
    
    /**
     * getStatusInfo returns this mock, and each test stubs its getFamily to pick the success or
     * failure branch.
     */
    @Mock
    private Response.StatusType mockStatusType;
    
    @Mock
    private Response.Status.Family mockStatusFamily;

    /**
     * Rebuilt before each test over the fresh mocks, so stubs from one test never leak into
     * another.
     */
    private Applications applications;

    /**
     * Only the constructor runs here. Every HTTP call is stubbed per test, so setUp records no
     * interactions that a later verify could see.
     */
    @Before
    public void setUp() {
        // Create concrete class instance for testing
        applications = new Applications(BASE_URL, mockClient);
    }

    /**
     * Checks only that construction with a mocked client does not throw. No request is made, so
     * nothing needs stubbing.
     */
    @Test
    public void testConstructor() {
        // Given: Base URL and client
        // When: Creating Applications instance
        Applications apps = new Applications(BASE_URL, mockClient);
        
        // Then: Instance should be created successfully
        assertNotNull(apps);
    }

    /**
     * Happy path for GET with verbose true and a positive timeout. Here the builder is expected to
     * receive the timeout property before get().
     */
    @Test
    public void testGetWithSuccessfulResponse() throws ToolingAgentHandlerException {
        // Given: Mock successful response
        ApplicationsGETResponse response1 = mock(ApplicationsGETResponse.class);
        ApplicationsGETResponse response2 = mock(ApplicationsGETResponse.class);
        // The two mocked elements let the size check tell a passed-through list apart from an
        // empty or rebuilt one.
        List<ApplicationsGETResponse> expectedResponses = Arrays.asList(response1, response2);
        
        // Every stubbed step returns a mock that feeds the next step. If any step's arguments
        // differ from what the class sends, Mockito returns null and the next call fails with a
        // NullPointerException.
        when(mockClient.target(EXPECTED_BASE_URL)).thenReturn(mockWebTarget);
        // queryParam takes Object varargs, so eq(true) matches the verbose flag as a boolean and
        // not as the string "true".
        when(mockWebTarget.queryParam(eq("verbose"), eq(true))).thenReturn(mockWebTarget);
        when(mockWebTarget.request(MediaType.APPLICATION_JSON_TYPE)).thenReturn(mockInvocationBuilder);
        // property returns the same builder so the chain can continue. It is stubbed only for
        // READ_TIMEOUT with 5000.
        when(mockInvocationBuilder.property(eq(ClientProperties.READ_TIMEOUT), eq(READ_TIMEOUT))).thenReturn(mockInvocationBuilder);
        when(mockInvocationBuilder.get()).thenReturn(mockResponse);
        when(mockResponse.getStatusInfo()).thenReturn(mockStatusType);
        // SUCCESSFUL is the family that lets the client go on to read the body.
        when(mockStatusType.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        // The list result is read through a GenericType because a plain Class cannot carry List's
        // element type. any(GenericType.class) matches whatever type token the client passes.
        when(mockResponse.readEntity(any(GenericType.class))).thenReturn(expectedResponses);

        // When: Getting applications
        List<ApplicationsGETResponse> result = applications.get(true, READ_TIMEOUT);

        // Then: Should return the expected responses
        assertNotNull(result);
        // The list goes straight through. Two mocks in give two elements out, and the equality
        // check confirms the contents are the same.
        assertEquals(2, result.size());
        assertEquals(expectedResponses, result);
    }

    /**
     * Timeout of 0 with verbose false. property is deliberately left unstubbed here.
     */
    @Test
    public void testGetWithZeroTimeout() throws ToolingAgentHandlerException {
        // Given: Mock successful response and zero timeout
        List<ApplicationsGETResponse> expectedResponses = Arrays.asList();
        
        // No property stub appears in this chain. If the client called property with 0, the mock
        // would return null, get() would throw, and the never() check below would also fail.
        when(mockClient.target(EXPECTED_BASE_URL)).thenReturn(mockWebTarget);
        when(mockWebTarget.queryParam(eq("verbose"), eq(false))).thenReturn(mockWebTarget);
        when(mockWebTarget.request(MediaType.APPLICATION_JSON_TYPE)).thenReturn(mockInvocationBuilder);
        when(mockInvocationBuilder.get()).thenReturn(mockResponse);
        when(mockResponse.getStatusInfo()).thenReturn(mockStatusType);
        when(mockStatusType.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when(mockResponse.readEntity(any(GenericType.class))).thenReturn(expectedResponses);

        // When: Getting applications with zero timeout
        List<ApplicationsGETResponse> result = applications.get(false, 0);

        // Then: Should return the expected responses
        assertNotNull(result);
        assertEquals(0, result.size());
        // Confirms that a zero timeout leaves the builder's read timeout untouched instead of
        // setting it to 0.
        verify(mockInvocationBuilder, never()).property(eq(ClientProperties.READ_TIMEOUT), anyInt());
    }

    /**
     * Same shape as the zero case, using -1. Together with the 5000 case this shows that 0 and -1
     * skip the property while 5000 sets it.
     */
    @Test
    public void testGetWithNegativeTimeout() throws ToolingAgentHandlerException {
        // Given: Mock successful response and negative timeout
        List<ApplicationsGETResponse> expectedResponses = Arrays.asList();
        
        when(mockClient.target(EXPECTED_BASE_URL)).thenReturn(mockWebTarget);
        when(mockWebTarget.queryParam(eq("verbose"), eq(false))).thenReturn(mockWebTarget);
        when(mockWebTarget.request(MediaType.APPLICATION_JSON_TYPE)).thenReturn(mockInvocationBuilder);
        when(mockInvocationBuilder.get()).thenReturn(mockResponse);
        when(mockResponse.getStatusInfo()).thenReturn(mockStatusType);
        when(mockStatusType.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when(mockResponse.readEntity(any(GenericType.class))).thenReturn(expectedResponses);

        // When: Getting applications with negative timeout
        List<ApplicationsGETResponse> result = applications.get(false, -1);

        // Then: Should return the expected responses
        assertNotNull(result);
        // The list size is not checked here. The point is that a negative timeout never reaches
        // the builder.
        verify(mockInvocationBuilder, never()).property(eq(ClientProperties.READ_TIMEOUT), anyInt());
    }

    /**
     * A 4xx family must become ToolingAgentHandlerException. The test passes only if that
     * exception escapes get().
     */
    @Test(expected = ToolingAgentHandlerException.class)
    public void testGetWithUnsuccessfulResponse() throws ToolingAgentHandlerException {
        // Given: Mock unsuccessful response
        when(mockClient.target(EXPECTED_BASE_URL)).thenReturn(mockWebTarget);
        when(mockWebTarget.queryParam(eq("verbose"), eq(true))).thenReturn(mockWebTarget);
        when(mockWebTarget.request(MediaType.APPLICATION_JSON_TYPE)).thenReturn(mockInvocationBuilder);
        when(mockInvocationBuilder.get()).thenReturn(mockResponse);
        when(mockResponse.getStatusInfo()).thenReturn(mockStatusType);
        // CLIENT_ERROR sends the client down the error branch before readEntity, which is why no
        // entity stub exists. A timeout of 0 keeps property out of this chain too.
        when(mockStatusType.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

        // When: Getting applications with error response
        applications.get(true, 0);

        // Then: Should throw ToolingAgentHandlerException
    }

    /**
     * PUT with a model body, verbose true and timeout 5000. The body is a mock, because the entity
     * payload is matched with any and never inspected.
     */
    @Test
    public void testPutWithApplicationsPUTBodySuccess() throws ToolingAgentHandlerException {
        // Given: Mock successful response
        ApplicationsPUTBody body = mock(ApplicationsPUTBody.class);
        // A mock instance, so the equality check below proves the same object the response
        // produced was returned.
        ApplicationsPUTResponse expectedResponse = mock(ApplicationsPUTResponse.class);
        
        when(mockClient.target(EXPECTED_BASE_URL)).thenReturn(mockWebTarget);
        when(mockWebTarget.queryParam(eq("verbose"), eq(true))).thenReturn(mockWebTarget);
        when(mockWebTarget.request(MediaType.APPLICATION_JSON_TYPE)).thenReturn(mockInvocationBuilder);
        when(mockInvocationBuilder.property(eq(ClientProperties.READ_TIMEOUT), eq(READ_TIMEOUT))).thenReturn(mockInvocationBuilder);
        // any(Entity.class) accepts any entity, so this test does not pin down the media type or
        // the serialised form of the body.
        when(mockInvocationBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockResponse.getStatusInfo()).thenReturn(mockStatusType);
        when(mockStatusType.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        // Unlike GET, the single-object response is read by class, and the stub matches
        // ApplicationsPUTResponse.class exactly.
        when(mockResponse.readEntity(ApplicationsPUTResponse.class)).thenReturn(expectedResponse);

        // When: Putting application body
        ApplicationsPUTResponse result = applications.put(body, true, READ_TIMEOUT);

        // Then: Should return the expected response
        assertNotNull(result);
        assertEquals(expectedResponse, result);
        // This path must close the response after reading it. Dropping the close call fails this
        // verify.
        verify(mockResponse).close();
    }

    /**
     * Model-body PUT with a timeout of 0. It checks both that property is skipped and that the
     * response is still closed.
     */
    @Test
    public void testPutWithApplicationsPUTBodyZeroTimeout() throws ToolingAgentHandlerException {
        // Given: Mock successful response and zero timeout
        ApplicationsPUTBody body = mock(ApplicationsPUTBody.class);
        ApplicationsPUTResponse expectedResponse = mock(ApplicationsPUTResponse.class);
        
        when(mockClient.target(EXPECTED_BASE_URL)).thenReturn(mockWebTarget);
        when(mockWebTarget.queryParam(eq("verbose"), eq(false))).thenReturn(mockWebTarget);
        when(mockWebTarget.request(MediaType.APPLICATION_JSON_TYPE)).thenReturn(mockInvocationBuilder);
        when(mockInvocationBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockResponse.getStatusInfo()).thenReturn(mockStatusType);
        when(mockStatusType.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when(mockResponse.readEntity(ApplicationsPUTResponse.class)).thenReturn(expectedResponse);

        // When: Putting application body with zero timeout
        ApplicationsPUTResponse result = applications.put(body, false, 0);

        // Then: Should return the expected response
        assertNotNull(result);
        // With no property stub present, a call with 0 would break the chain with null before this
        // check even ran.
        verify(mockInvocationBuilder, never()).property(eq(ClientProperties.READ_TIMEOUT), anyInt());
        verify(mockResponse).close();
    }

    /**
     * A 5xx family on the model-body PUT must surface as ToolingAgentHandlerException and not as a
     * null or partial result.
     */
    @Test(expected = ToolingAgentHandlerException.class)
    public void testPutWithApplicationsPUTBodyFailure() throws ToolingAgentHandlerException {
        // Given: Mock failure response
        ApplicationsPUTBody body = mock(ApplicationsPUTBody.class);
        
        when(mockClient.target(EXPECTED_BASE_URL)).thenReturn(mockWebTarget);
        when(mockWebTarget.queryParam(eq("verbose"), eq(true))).thenReturn(mockWebTarget);
        when(mockWebTarget.request(MediaType.APPLICATION_JSON_TYPE)).thenReturn(mockInvocationBuilder);
        when(mockInvocationBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockResponse.getStatusInfo()).thenReturn(mockStatusType);
        // SERVER_ERROR chooses the failure branch, so readEntity is neither stubbed nor expected.
        when(mockStatusType.getFamily()).thenReturn(Response.Status.Family.SERVER_ERROR);

        // When: Putting application body with failure response
        applications.put(body, true, 0);

        // Then: Should throw ToolingAgentHandlerException
    }

    /**
     * Stream upload: the raw bytes become the PUT entity and the artifact id travels as a query
     * parameter next to verbose.
     */
    @Test
    public void testPutWithInputStreamSuccess() throws ToolingAgentHandlerException {
        // Given: Mock successful response with input stream
        InputStream inputStream = new ByteArrayInputStream("test data".getBytes());
        // Used both as the call argument and inside the queryParam stub, so the client must
        // forward it unchanged.
        String artifactId = "test-artifact";
        ApplicationsPUTResponse expectedResponse = mock(ApplicationsPUTResponse.class);
        
        when(mockClient.target(EXPECTED_BASE_URL)).thenReturn(mockWebTarget);
        // The queryParam stubs are keyed by name and value, and each one returns the same target.
        // Because of that, the order in which the client adds artifactId and verbose does not
        // matter here.
        when(mockWebTarget.queryParam(eq("artifactId"), eq(artifactId))).thenReturn(mockWebTarget);
        when(mockWebTarget.queryParam(eq("verbose"), eq(true))).thenReturn(mockWebTarget);
        when(mockWebTarget.request(MediaType.APPLICATION_JSON_TYPE)).thenReturn(mockInvocationBuilder);
        when(mockInvocationBuilder.property(eq(ClientProperties.READ_TIMEOUT), eq(READ_TIMEOUT))).thenReturn(mockInvocationBuilder);
        // The stream entity is matched loosely, so these tests check routing and parameters but
        // not the uploaded bytes or their content type.
        when(mockInvocationBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockResponse.getStatusInfo()).thenReturn(mockStatusType);
        when(mockStatusType.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when(mockResponse.readEntity(ApplicationsPUTResponse.class)).thenReturn(expectedResponse);

        // When: Putting application with input stream
        ApplicationsPUTResponse result = applications.put(inputStream, artifactId, true, READ_TIMEOUT);

        // Then: Should return the expected response
        assertNotNull(result);
        // No close verify on this path. Only the returned object is checked.
        assertEquals(expectedResponse, result);
    }

    /**
     * Stream upload with verbose false and timeout 0. Both query parameters are still expected,
     * and property must not be called.
     */
    @Test
    public void testPutWithInputStreamZeroTimeout() throws ToolingAgentHandlerException {
        // Given: Mock successful response with input stream and zero timeout
        InputStream inputStream = new ByteArrayInputStream("test data".getBytes());
        String artifactId = "test-artifact";
        ApplicationsPUTResponse expectedResponse = mock(ApplicationsPUTResponse.class);
        
        when(mockClient.target(EXPECTED_BASE_URL)).thenReturn(mockWebTarget);
        when(mockWebTarget.queryParam(eq("artifactId"), eq(artifactId))).thenReturn(mockWebTarget);
        when(mockWebTarget.queryParam(eq("verbose"), eq(false))).thenReturn(mockWebTarget);
        when(mockWebTarget.request(MediaType.APPLICATION_JSON_TYPE)).thenReturn(mockInvocationBuilder);
        when(mockInvocationBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockResponse.getStatusInfo()).thenReturn(mockStatusType);
        when(mockStatusType.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when(mockResponse.readEntity(ApplicationsPUTResponse.class)).thenReturn(expectedResponse);

        // When: Putting application with input stream and zero timeout
        ApplicationsPUTResponse result = applications.put(inputStream, artifactId, false, 0);

        // Then: Should return the expected response
        assertNotNull(result);
        // Same rule as the other paths: a zero timeout keeps READ_TIMEOUT off the builder.
        verify(mockInvocationBuilder, never()).property(eq(ClientProperties.READ_TIMEOUT), anyInt());
    }

    /**
     * A 4xx family on the stream upload must throw ToolingAgentHandlerException.
     */
    @Test(expected = ToolingAgentHandlerException.class)
    public void testPutWithInputStreamFailure() throws ToolingAgentHandlerException {
        // Given: Mock failure response with input stream
        InputStream inputStream = new ByteArrayInputStream("test data".getBytes());
        String artifactId = "test-artifact";
        
        when(mockClient.target(EXPECTED_BASE_URL)).thenReturn(mockWebTarget);
        when(mockWebTarget.queryParam(eq("artifactId"), eq(artifactId))).thenReturn(mockWebTarget);
        when(mockWebTarget.queryParam(eq("verbose"), eq(true))).thenReturn(mockWebTarget);
        when(mockWebTarget.request(MediaType.APPLICATION_JSON_TYPE)).thenReturn(mockInvocationBuilder);
        when(mockInvocationBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockResponse.getStatusInfo()).thenReturn(mockStatusType);
        // CLIENT_ERROR is returned after put, so the exception comes from the status check and not
        // from the transport.
        when(mockStatusType.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

        // When: Putting application with input stream and failure response
        applications.put(inputStream, artifactId, true, 0);

        // Then: Should throw ToolingAgentHandlerException
    }

    /**
     * Stream upload aimed at a domain. domainName joins artifactId and verbose as a third query
     * parameter.
     */
    @Test
    public void testPutWithInputStreamAndDomainNameSuccess() throws ToolingAgentHandlerException {
        // Given: Mock successful response with input stream and domain name
        InputStream inputStream = new ByteArrayInputStream("test data".getBytes());
        String artifactId = "test-artifact";
        String domainName = "test-domain";
        ApplicationsPUTResponse expectedResponse = mock(ApplicationsPUTResponse.class);
        
        when(mockClient.target(EXPECTED_BASE_URL)).thenReturn(mockWebTarget);
        when(mockWebTarget.queryParam(eq("artifactId"), eq(artifactId))).thenReturn(mockWebTarget);
        // The class is expected to add domainName in this overload. If it dropped the parameter,
        // this stub would go unused, and if it sent another value, queryParam would return null.
        when(mockWebTarget.queryParam(eq("domainName"), eq(domainName))).thenReturn(mockWebTarget);
        when(mockWebTarget.queryParam(eq("verbose"), eq(true))).thenReturn(mockWebTarget);
        when(mockWebTarget.request(MediaType.APPLICATION_JSON_TYPE)).thenReturn(mockInvocationBuilder);
        when(mockInvocationBuilder.property(eq(ClientProperties.READ_TIMEOUT), eq(READ_TIMEOUT))).thenReturn(mockInvocationBuilder);
        when(mockInvocationBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockResponse.getStatusInfo()).thenReturn(mockStatusType);
        when(mockStatusType.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when(mockResponse.readEntity(ApplicationsPUTResponse.class)).thenReturn(expectedResponse);

        // When: Putting application with input stream and domain name
        ApplicationsPUTResponse result = applications.put(inputStream, artifactId, domainName, true, READ_TIMEOUT);

        // Then: Should return the expected response
        assertNotNull(result);
        assertEquals(expectedResponse, result);
    }

    /**
     * The domain upload with timeout 0 checks that the extra parameter does not change the rule
     * for skipping the timeout.
     */
    @Test
    public void testPutWithInputStreamAndDomainNameZeroTimeout() throws ToolingAgentHandlerException {
        // Given: Mock successful response with input stream, domain name and zero timeout
        InputStream inputStream = new ByteArrayInputStream("test data".getBytes());
        String artifactId = "test-artifact";
        String domainName = "test-domain";
        ApplicationsPUTResponse expectedResponse = mock(ApplicationsPUTResponse.class);
        
        when(mockClient.target(EXPECTED_BASE_URL)).thenReturn(mockWebTarget);
        when(mockWebTarget.queryParam(eq("artifactId"), eq(artifactId))).thenReturn(mockWebTarget);
        when(mockWebTarget.queryParam(eq("domainName"), eq(domainName))).thenReturn(mockWebTarget);
        when(mockWebTarget.queryParam(eq("verbose"), eq(false))).thenReturn(mockWebTarget);
        when(mockWebTarget.request(MediaType.APPLICATION_JSON_TYPE)).thenReturn(mockInvocationBuilder);
        when(mockInvocationBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockResponse.getStatusInfo()).thenReturn(mockStatusType);
        when(mockStatusType.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when(mockResponse.readEntity(ApplicationsPUTResponse.class)).thenReturn(expectedResponse);

        // When: Putting application with input stream, domain name and zero timeout
        ApplicationsPUTResponse result = applications.put(inputStream, artifactId, domainName, false, 0);

        // Then: Should return the expected response
        assertNotNull(result);
        verify(mockInvocationBuilder, never()).property(eq(ClientProperties.READ_TIMEOUT), anyInt());
    }

    /**
     * REDIRECTION must also fail. This shows that any family other than SUCCESSFUL throws, not
     * just 4xx and 5xx.
     */
    @Test(expected = ToolingAgentHandlerException.class)
    public void testPutWithInputStreamAndDomainNameFailure() throws ToolingAgentHandlerException {
        // Given: Mock failure response with input stream and domain name
        InputStream inputStream = new ByteArrayInputStream("test data".getBytes());
        String artifactId = "test-artifact";
        String domainName = "test-domain";
        
        when(mockClient.target(EXPECTED_BASE_URL)).thenReturn(mockWebTarget);
        when(mockWebTarget.queryParam(eq("artifactId"), eq(artifactId))).thenReturn(mockWebTarget);
        when(mockWebTarget.queryParam(eq("domainName"), eq(domainName))).thenReturn(mockWebTarget);
        when(mockWebTarget.queryParam(eq("verbose"), eq(true))).thenReturn(mockWebTarget);
        when(mockWebTarget.request(MediaType.APPLICATION_JSON_TYPE)).thenReturn(mockInvocationBuilder);
        when(mockInvocationBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockResponse.getStatusInfo()).thenReturn(mockStatusType);
        // A 3xx family is treated as an error, so readEntity is never reached and needs no stub.
        when(mockStatusType.getFamily()).thenReturn(Response.Status.Family.REDIRECTION);

        // When: Putting application with input stream, domain name and failure response
        applications.put(inputStream, artifactId, domainName, true, 0);

        // Then: Should throw ToolingAgentHandlerException
    }

    /**
     * Navigates to a single-application resource by id. Only a non-null result is checked, and no
     * HTTP call is stubbed.
     */
    @Test
    public void testApplicationId() {
        String applicationId = "test-app-id";
        
        ApplicationId result = applications.applicationId(applicationId);
        
        assertNotNull(result);
    }

    /**
     * Navigates to a resource by application name. As with the id case, it only asserts that a
     * sub-resource object comes back.
     */
    @Test
    public void testApplicationName() {
        String applicationName = "test-app-name";
        
        ApplicationName result = applications.applicationName(applicationName);
        
        assertNotNull(result);
    }
}
