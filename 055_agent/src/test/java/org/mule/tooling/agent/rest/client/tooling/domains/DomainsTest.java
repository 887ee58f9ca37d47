/*
 * Exercises the Domains client against Mockito stubs of the JAX-RS chain, with no server involved.
 * setUp wires Client to WebTarget to Invocation.Builder so that every chained call returns the
 * same mock, and a Response whose status info is a mock. Each test then stubs the HTTP verb, the
 * status family and the entity read, calls get, one of the put overloads, or domainId. It checks
 * the returned value and verifies the target URL, the query parameters, the JSON media type and
 * the read-timeout property. Two reflection helpers read private state that the public methods do
 * not expose.
 */
package org.mule.tooling.agent.rest.client.tooling.domains;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.junit.Before;
import org.junit.Test;
import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;
import org.mule.tooling.agent.rest.client.tooling.domains.domainId.DomainId;
import org.mule.tooling.agent.rest.client.tooling.domains.model.DomainsGETResponse;
import org.mule.tooling.agent.rest.client.tooling.domains.model.DomainsPUTBody;
import org.mule.tooling.agent.rest.client.tooling.domains.model.DomainsPUTResponse;

/**
 * Tests for {@link Domains} class.
 */
public class DomainsTest {

    /**
     * Base passed to the constructor; EXPECTED_DOMAINS_URL below is this value with "/domains"
     * appended, which is what the client is expected to target.
     */
    private static final String BASE_URL = "http://localhost:9999/tooling";
    private static final String EXPECTED_DOMAINS_URL = "http://localhost:9999/tooling/domains";

    /**
     * Used both as the id sent in PUT bodies and as the id carried by stubbed PUT responses, so
     * one equality check covers the round trip.
     */
    private static final String DOMAIN_ID = "test-domain-id";
    private static final String ARTIFACT_ID = "test-artifact-id";
    /**
     * Positive on purpose: tests that pass this value expect the read-timeout property to be set,
     * while tests passing 0 or -100 expect it to be skipped.
     */
    private static final int READ_TIMEOUT_MS = 5000;
    private static final boolean VERBOSE_ERRORS_ENABLED = true;

    /**
     * All mocks are recreated in setUp before every test, so verify counts and stubs never carry
     * over between tests.
     */
    private Client mockClient;
    private WebTarget mockWebTarget;
    private Invocation.Builder mockBuilder;
    private Response mockResponse;
    private Response.StatusType mockStatusInfo;
    private Domains domains;

    @Before
    public void setUp() {
        mockClient = mock(Client.class);
        mockWebTarget = mock(WebTarget.class);
        mockBuilder = mock(Invocation.Builder.class);
        mockResponse = mock(Response.class);
        mockStatusInfo = mock(Response.StatusType.class);

        // Any URL string yields the same target mock, so tests can verify afterwards which exact
        // URL was requested.
        when(mockClient.target(anyString())).thenReturn(mockWebTarget);
        // The cast to Object[] makes the matcher cover the whole varargs array, so any name with
        // any values matches. Returning the same target lets several queryParam calls chain
        // without further stubbing.
        when(mockWebTarget.queryParam(anyString(), (Object[]) any())).thenReturn(mockWebTarget);
        // Only APPLICATION_JSON_TYPE is stubbed; a request with another media type would get null
        // from the mock and fail the test with a NullPointerException.
        when(mockWebTarget.request(MediaType.APPLICATION_JSON_TYPE)).thenReturn(mockBuilder);
        // Returning the builder lets the client chain property(...) before get or put.
        when(mockBuilder.property(anyString(), any())).thenReturn(mockBuilder);

        // Status info is shared by all tests, so each test only has to choose the family returned
        // by getFamily to pick the success or error path.
        when(mockResponse.getStatusInfo()).thenReturn(mockStatusInfo);

        // Shared instance for most tests; a few tests build their own to check constructor
        // behaviour.
        domains = new Domains(BASE_URL, mockClient);
    }

    @Test
    public void testConstructor() throws Exception {
        // A separate instance is built here so the assertions do not depend on setUp.
        Domains testDomains = new Domains(BASE_URL, mockClient);

        assertThat(testDomains, is(notNullValue()));

        // The private field baseUrl holds the already-joined URL, not the raw base passed in, so
        // it is read reflectively and compared with the full domains URL.
        assertThat(getPrivateField(testDomains, "baseUrl"), is(equalTo(EXPECTED_DOMAINS_URL)));
        assertThat(getPrivateField(testDomains, "client"), is(equalTo(mockClient)));
    }

    @Test
    public void testConstructorWithTrailingSlashInBaseUrl() throws Exception {
        String baseUrlWithSlash = BASE_URL + "/";

        Domains testDomains = new Domains(baseUrlWithSlash, mockClient);

        assertThat(getPrivateField(testDomains, "baseUrl"), is(equalTo(BASE_URL + "//domains")));
    }

    @Test
    public void testConstructorWithEmptyBaseUrl() throws Exception {
        String emptyBaseUrl = "";

        Domains testDomains = new Domains(emptyBaseUrl, mockClient);

        // An empty base still gets the suffix, giving the relative "/domains".
        assertThat(getPrivateField(testDomains, "baseUrl"), is(equalTo("/domains")));
    }

    @Test
    public void testGetClient() throws Exception {
        // getClient is invoked reflectively with no arguments; it must hand back the exact Client
        // passed to the constructor.
        Object result = invokePrivateMethod(domains, "getClient");

        assertThat(result, is(equalTo(mockClient)));
    }

    @Test
    public void testGetBaseUri() throws Exception {
        // getBaseUri is expected to return the joined URL stored in baseUrl.
        Object result = invokePrivateMethod(domains, "getBaseUri");

        assertThat(result, is(equalTo(EXPECTED_DOMAINS_URL)));
    }

    @Test
    public void testGetSuccess() throws ToolingAgentHandlerException {
        // The constructor argument becomes the value later returned by getDomainId, which the
        // assertions below rely on.
        DomainsGETResponse domain1 = new DomainsGETResponse("domain1");
        DomainsGETResponse domain2 = new DomainsGETResponse("domain2");
        List<DomainsGETResponse> expectedDomains = Arrays.asList(domain1, domain2);

        when(mockBuilder.get()).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        // A list result is read through a GenericType overload of readEntity, since a plain Class
        // cannot carry the list's element type, so the stub matches any GenericType.
        when(mockResponse.readEntity(any(GenericType.class))).thenReturn(expectedDomains);

        List<DomainsGETResponse> result = domains.get(VERBOSE_ERRORS_ENABLED, READ_TIMEOUT_MS);

        assertThat(result, is(notNullValue()));
        assertThat(result.size(), is(equalTo(2)));
        assertThat(result.get(0).getDomainId(), is(equalTo("domain1")));
        assertThat(result.get(1).getDomainId(), is(equalTo("domain2")));

        // Each verify checks one step of the expected request chain: target URL, verbose flag as a
        // query parameter, JSON request, timeout property, then the GET itself.
        verify(mockClient).target(EXPECTED_DOMAINS_URL);
        verify(mockWebTarget).queryParam("verbose", VERBOSE_ERRORS_ENABLED);
        verify(mockWebTarget).request(MediaType.APPLICATION_JSON_TYPE);
        // "jersey.config.client.readTimeout" is the Jersey client read-timeout property; the value
        // passed to get must reach it unchanged.
        verify(mockBuilder).property("jersey.config.client.readTimeout", READ_TIMEOUT_MS);
        verify(mockBuilder).get();
    }

    @Test
    public void testGetWithoutReadTimeout() throws ToolingAgentHandlerException {
        // An empty list from the server must come back as an empty, non-null list.
        List<DomainsGETResponse> expectedDomains = java.util.Collections.emptyList();

        when(mockBuilder.get()).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when(mockResponse.readEntity(any(GenericType.class))).thenReturn(expectedDomains);

        List<DomainsGETResponse> result = domains.get(false, 0);

        assertThat(result, is(notNullValue()));
        assertThat(result.size(), is(equalTo(0)));

        // With timeout 0 the property must not be set at all; anyInt() makes this hold for every
        // value, not just 0.
        verify(mockBuilder, times(0)).property(eq("jersey.config.client.readTimeout"), anyInt());
    }

    @Test
    public void testGetWithNegativeReadTimeout() throws ToolingAgentHandlerException {
        List<DomainsGETResponse> expectedDomains = java.util.Collections.emptyList();

        when(mockBuilder.get()).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when(mockResponse.readEntity(any(GenericType.class))).thenReturn(expectedDomains);

        // A negative timeout is treated like 0: no timeout property is set.
        List<DomainsGETResponse> result = domains.get(false, -100);

        assertThat(result, is(notNullValue()));

        verify(mockBuilder, times(0)).property(eq("jersey.config.client.readTimeout"), anyInt());
    }

    /**
     * Any CLIENT_ERROR family must surface as ToolingAgentHandlerException. readEntity is not
     * stubbed here, so it would return null if called; the test only requires the exception.
     */
    @Test(expected = ToolingAgentHandlerException.class)
    public void testGetClientError() throws ToolingAgentHandlerException {
        when(mockBuilder.get()).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

        domains.get(VERBOSE_ERRORS_ENABLED, READ_TIMEOUT_MS);
    }

    /**
     * Same as the client-error case, but for the SERVER_ERROR family.
     */
    @Test(expected = ToolingAgentHandlerException.class)
    public void testGetServerError() throws ToolingAgentHandlerException {
        when(mockBuilder.get()).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SERVER_ERROR);

        domains.get(VERBOSE_ERRORS_ENABLED, READ_TIMEOUT_MS);
    }

    @Test
    public void testPutWithJsonBodySuccess() throws ToolingAgentHandlerException {
        DomainsPUTBody requestBody = new DomainsPUTBody();
        requestBody.setId(DOMAIN_ID);

        DomainsPUTResponse expectedResponse = new DomainsPUTResponse(DOMAIN_ID);

        // put is matched with any Entity, so the test does not check how the body is wrapped, only
        // that one PUT is sent.
        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        // The single-object response is read by Class, not GenericType, which is a different
        // readEntity overload from the one stubbed for get.
        when(mockResponse.readEntity(DomainsPUTResponse.class)).thenReturn(expectedResponse);

        DomainsPUTResponse result = domains.put(requestBody, VERBOSE_ERRORS_ENABLED, READ_TIMEOUT_MS);

        assertThat(result, is(notNullValue()));
        assertThat(result.getDomainId(), is(equalTo(DOMAIN_ID)));

        verify(mockClient).target(EXPECTED_DOMAINS_URL);
        verify(mockWebTarget).queryParam("verbose", VERBOSE_ERRORS_ENABLED);
        verify(mockWebTarget).request(MediaType.APPLICATION_JSON_TYPE);
        verify(mockBuilder).property("jersey.config.client.readTimeout", READ_TIMEOUT_MS);
        verify(mockBuilder).put(any(Entity.class));
    }

    @Test
    public void testPutWithJsonBodyWithoutReadTimeout() throws ToolingAgentHandlerException {
        // An empty body with no id set still has to be accepted and sent.
        DomainsPUTBody requestBody = new DomainsPUTBody();
        DomainsPUTResponse expectedResponse = new DomainsPUTResponse(DOMAIN_ID);

        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when(mockResponse.readEntity(DomainsPUTResponse.class)).thenReturn(expectedResponse);

        DomainsPUTResponse result = domains.put(requestBody, false, 0);

        assertThat(result, is(notNullValue()));

        verify(mockBuilder, times(0)).property(eq("jersey.config.client.readTimeout"), anyInt());
    }

    @Test(expected = ToolingAgentHandlerException.class)
    public void testPutWithJsonBodyClientError() throws ToolingAgentHandlerException {
        DomainsPUTBody requestBody = new DomainsPUTBody();

        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

        domains.put(requestBody, VERBOSE_ERRORS_ENABLED, READ_TIMEOUT_MS);
    }

    @Test(expected = ToolingAgentHandlerException.class)
    public void testPutWithJsonBodyServerError() throws ToolingAgentHandlerException {
        DomainsPUTBody requestBody = new DomainsPUTBody();

        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SERVER_ERROR);

        domains.put(requestBody, VERBOSE_ERRORS_ENABLED, READ_TIMEOUT_MS);
    }

    @Test
    public void testPutWithInputStreamSuccess() throws ToolingAgentHandlerException {
        // The stream overload sends raw bytes and adds an artifactId query parameter next to
        // verbose.
        InputStream inputStream = new ByteArrayInputStream("test data".getBytes());
        DomainsPUTResponse expectedResponse = new DomainsPUTResponse(DOMAIN_ID);

        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when(mockResponse.readEntity(DomainsPUTResponse.class)).thenReturn(expectedResponse);

        DomainsPUTResponse result = domains.put(inputStream, ARTIFACT_ID, VERBOSE_ERRORS_ENABLED, READ_TIMEOUT_MS);

        assertThat(result, is(notNullValue()));
        assertThat(result.getDomainId(), is(equalTo(DOMAIN_ID)));

        verify(mockClient).target(EXPECTED_DOMAINS_URL);
        verify(mockWebTarget).queryParam("verbose", VERBOSE_ERRORS_ENABLED);
        // Verified in addition to verbose; the two queryParam calls may come in either order
        // because verify does not check order here.
        verify(mockWebTarget).queryParam("artifactId", ARTIFACT_ID);
        verify(mockWebTarget).request(MediaType.APPLICATION_JSON_TYPE);
        verify(mockBuilder).property("jersey.config.client.readTimeout", READ_TIMEOUT_MS);
        verify(mockBuilder).put(any(Entity.class));
    }

    @Test
    public void testPutWithInputStreamWithoutReadTimeout() throws ToolingAgentHandlerException {
        InputStream inputStream = new ByteArrayInputStream("test data".getBytes());
        DomainsPUTResponse expectedResponse = new DomainsPUTResponse(DOMAIN_ID);

        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when(mockResponse.readEntity(DomainsPUTResponse.class)).thenReturn(expectedResponse);

        DomainsPUTResponse result = domains.put(inputStream, ARTIFACT_ID, false, 0);

        assertThat(result, is(notNullValue()));

        verify(mockBuilder, times(0)).property(eq("jersey.config.client.readTimeout"), anyInt());
    }

    @Test
    public void testPutWithInputStreamNullArtifactId() throws ToolingAgentHandlerException {
        InputStream inputStream = new ByteArrayInputStream("test data".getBytes());
        DomainsPUTResponse expectedResponse = new DomainsPUTResponse(DOMAIN_ID);

        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when(mockResponse.readEntity(DomainsPUTResponse.class)).thenReturn(expectedResponse);

        // A null artifactId is not filtered out: the client is still expected to call queryParam
        // with it.
        DomainsPUTResponse result = domains.put(inputStream, null, VERBOSE_ERRORS_ENABLED, READ_TIMEOUT_MS);

        assertThat(result, is(notNullValue()));

        // The String cast passes null as a single varargs element rather than a null array,
        // matching the call the client makes.
        verify(mockWebTarget).queryParam("artifactId", (String) null);
    }

    @Test
    public void testPutWithInputStreamEmptyArtifactId() throws ToolingAgentHandlerException {
        InputStream inputStream = new ByteArrayInputStream("test data".getBytes());
        DomainsPUTResponse expectedResponse = new DomainsPUTResponse(DOMAIN_ID);

        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when(mockResponse.readEntity(DomainsPUTResponse.class)).thenReturn(expectedResponse);

        // An empty artifactId is likewise passed through as an empty parameter value.
        DomainsPUTResponse result = domains.put(inputStream, "", VERBOSE_ERRORS_ENABLED, READ_TIMEOUT_MS);

        assertThat(result, is(notNullValue()));

        verify(mockWebTarget).queryParam("artifactId", "");
    }

    @Test(expected = ToolingAgentHandlerException.class)
    public void testPutWithInputStreamClientError() throws ToolingAgentHandlerException {
        InputStream inputStream = new ByteArrayInputStream("test data".getBytes());

        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

        domains.put(inputStream, ARTIFACT_ID, VERBOSE_ERRORS_ENABLED, READ_TIMEOUT_MS);
    }

    @Test(expected = ToolingAgentHandlerException.class)
    public void testPutWithInputStreamServerError() throws ToolingAgentHandlerException {
        InputStream inputStream = new ByteArrayInputStream("test data".getBytes());

        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SERVER_ERROR);

        domains.put(inputStream, ARTIFACT_ID, VERBOSE_ERRORS_ENABLED, READ_TIMEOUT_MS);
    }

    @Test
    public void testDomainIdFactoryMethod() {
        // domainId only builds a DomainId locally; no mock is touched, so only a non-null result
        // can be checked.
        DomainId result = domains.domainId(DOMAIN_ID);

        assertThat(result, is(notNullValue()));

        // Note: We can't easily test the constructor call since it's not mocked
        // But we can verify that a DomainId object is returned
    }

    /**
     * A null id is expected to fail fast with NullPointerException instead of producing a
     * DomainId.
     */
    @Test(expected = NullPointerException.class)
    public void testDomainIdFactoryMethodWithNullId() {
        domains.domainId(null);
    }

    @Test
    public void testDomainIdFactoryMethodWithEmptyId() {
        String emptyId = "";

        DomainId result = domains.domainId(emptyId);

        assertThat(result, is(notNullValue()));
    }

    /**
     * An id containing '/', '%' and '&' is expected to be rejected with IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void testDomainIdFactoryMethodWithInvalidUrlEncoding() {
        String invalidEncodedId = "domain/with%special&chars";
        domains.domainId(invalidEncodedId);
    }

    @Test
    public void testDomainIdFactoryMethodWithValidSpecialCharacters() {
        // Hyphen, underscore and dot are expected to be accepted as-is.
        String validDomainId = "domain-with_special.chars";

        DomainId result = domains.domainId(validDomainId);

        assertThat(result, is(notNullValue()));
    }

    @Test
    public void testGetWithVerboseErrorsDisabled() throws ToolingAgentHandlerException {
        List<DomainsGETResponse> expectedDomains = java.util.Collections.emptyList();

        when(mockBuilder.get()).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when(mockResponse.readEntity(any(GenericType.class))).thenReturn(expectedDomains);

        List<DomainsGETResponse> result = domains.get(false, READ_TIMEOUT_MS);

        assertThat(result, is(notNullValue()));

        // The verbose flag is sent even when false, so disabling it changes the parameter value
        // rather than leaving the parameter out.
        verify(mockWebTarget).queryParam("verbose", false);
    }

    @Test
    public void testPutWithJsonBodyVerboseErrorsDisabled() throws ToolingAgentHandlerException {
        DomainsPUTBody requestBody = new DomainsPUTBody();
        DomainsPUTResponse expectedResponse = new DomainsPUTResponse(DOMAIN_ID);

        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when(mockResponse.readEntity(DomainsPUTResponse.class)).thenReturn(expectedResponse);

        DomainsPUTResponse result = domains.put(requestBody, false, READ_TIMEOUT_MS);

        assertThat(result, is(notNullValue()));

        verify(mockWebTarget).queryParam("verbose", false);
    }

    @Test
    public void testPutWithInputStreamVerboseErrorsDisabled() throws ToolingAgentHandlerException {
        InputStream inputStream = new ByteArrayInputStream("test data".getBytes());
        DomainsPUTResponse expectedResponse = new DomainsPUTResponse(DOMAIN_ID);

        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when(mockResponse.readEntity(DomainsPUTResponse.class)).thenReturn(expectedResponse);

        DomainsPUTResponse result = domains.put(inputStream, ARTIFACT_ID, false, READ_TIMEOUT_MS);

        assertThat(result, is(notNullValue()));

        verify(mockWebTarget).queryParam("verbose", false);
    }

    /**
     * Checks that one Domains instance can serve get, put and domainId one after another; both
     * readEntity overloads are stubbed at once, and the GenericType and Class arguments keep them
     * apart.
     */
    @Test
    public void testMultipleOperationsWithSameInstance() throws ToolingAgentHandlerException {
        List<DomainsGETResponse> expectedDomains = java.util.Collections.emptyList();
        DomainsPUTBody requestBody = new DomainsPUTBody();
        DomainsPUTResponse expectedResponse = new DomainsPUTResponse(DOMAIN_ID);

        when(mockBuilder.get()).thenReturn(mockResponse);
        when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
        when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
        when(mockResponse.readEntity(any(GenericType.class))).thenReturn(expectedDomains);
        when(mockResponse.readEntity(DomainsPUTResponse.class)).thenReturn(expectedResponse);

        List<DomainsGETResponse> getResult = domains.get(VERBOSE_ERRORS_ENABLED, READ_TIMEOUT_MS);
        DomainsPUTResponse putResult = domains.put(requestBody, VERBOSE_ERRORS_ENABLED, READ_TIMEOUT_MS);
        DomainId domainIdResult = domains.domainId(DOMAIN_ID);

        assertThat(getResult, is(notNullValue()));
        assertThat(putResult, is(notNullValue()));
        assertThat(domainIdResult, is(notNullValue()));
    }

    /**
     * getDeclaredField looks only at the runtime class, so a field inherited from a superclass
     * would throw NoSuchFieldException. setAccessible is needed to read private fields.
     */
    private Object getPrivateField(Object obj, String fieldName) throws Exception {
        Field field = obj.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    }

    /**
     * Finds only a no-argument method declared on the runtime class; invoke returns its result
     * boxed as Object, and any exception it throws comes back wrapped in
     * InvocationTargetException.
     */
    private Object invokePrivateMethod(Object obj, String methodName) throws Exception {
        Method method = obj.getClass().getDeclaredMethod(methodName);
        method.setAccessible(true);
        return method.invoke(obj);
    }
}
