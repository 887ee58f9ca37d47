/*
 * Unit tests for SampleData, which PUTs a serialized component declaration to the session's
 * sample-data endpoint and turns the reply into a SampleDataMessageModelResult. setUp builds a
 * mock JAX-RS chain: client target, then a verbose query parameter, then request builder, then
 * header, then put, then response status. Each test then sets the response's status family. Most
 * tests force an error status so put throws, and they check the recorded interactions in the catch
 * block. The success-path tests mock SerializerFactory statically to control deserialization. The
 * MDC is cleared after each test so trace ids set by one test do not reach the next.
 */
package org.mule.tooling.agent.rest.client.tooling.sessions;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.tooling.agent.rest.client.exceptions.ToolingAgentHandlerException;
import org.mule.tooling.api.sampledata.SampleDataMessageModelResult;
import org.mule.tooling.api.serialization.Serializer;
import org.mule.tooling.api.serialization.SerializerFactory;
import org.slf4j.MDC;

/**
 * Each test gets fresh mocks and a fresh SampleData from setUp, so stubbings and verification
 * counts never carry over between tests.
 */
public class SampleDataTest {

  /**
   * Value placed in the MDC under X-B3-TraceId, which put is expected to copy into a request
   * header of the same name.
   */
  private static final String TRACE_ID = "test-trace-id";

  private SampleData sampleData;
  private Client mockClient;
  private WebTarget mockWebTarget;
  /**
   * A separate mock for the target returned by queryParam, so the request chain only continues if
   * put adds the verbose parameter to the base target.
   */
  private WebTarget mockWebTargetWithVerbose;
  private Invocation.Builder mockBuilder;
  private Response mockResponse;
  /**
   * Status family, code and reason phrase are stubbed per test on this object, and the family
   * decides whether put returns or throws.
   */
  private Response.StatusType mockStatusInfo;
  private Serializer mockSerializer;
  private ComponentElementDeclaration mockComponentDeclaration;

  private static final String BASE_URL = "http://localhost:9999/tooling/sessions/session123";
  /**
   * The full endpoint the tests expect SampleData to build, for example session123 plus
   * /component/sampledata.
   */
  private static final String EXPECTED_SAMPLEDATA_URL = BASE_URL + "/component/sampledata";
  private static final String SERIALIZED_COMPONENT = "{\"name\":\"test-component\",\"extension\":\"test-ext\"}";

  /**
   * Wires the mock chain that SampleData walks on every put, then builds the instance under test
   * against BASE_URL.
   */
  @Before
  public void setUp() {
    mockClient = mock(Client.class);
    mockWebTarget = mock(WebTarget.class);
    mockWebTargetWithVerbose = mock(WebTarget.class);
    mockBuilder = mock(Invocation.Builder.class);
    mockResponse = mock(Response.class);
    mockStatusInfo = mock(Response.StatusType.class);
    mockSerializer = mock(Serializer.class);
    mockComponentDeclaration = mock(ComponentElementDeclaration.class);

    // Stubbed only for the exact expected URL, so a target built from any other path gets
    // Mockito's default null and the request chain breaks.
    when(mockClient.target(EXPECTED_SAMPLEDATA_URL)).thenReturn(mockWebTarget);
    when(mockWebTarget.queryParam(eq("verbose"), any())).thenReturn(mockWebTargetWithVerbose);
    when(mockWebTargetWithVerbose.request()).thenReturn(mockBuilder);
    // Returning the same builder lets chained header calls continue, but the anyString matchers do
    // not match a null header value.
    when(mockBuilder.header(anyString(), anyString())).thenReturn(mockBuilder);
    when(mockResponse.getStatusInfo()).thenReturn(mockStatusInfo);
    // Gives put a fixed JSON body for the shared declaration mock; tests using other declarations
    // add their own stubbing.
    when(mockSerializer.serialize(mockComponentDeclaration)).thenReturn(SERIALIZED_COMPONENT);

    // The constructor takes the base URL and relies on the injected client and serializer instead
    // of creating its own.
    sampleData = new SampleData(BASE_URL, mockClient, mockSerializer);
  }

  /**
   * MDC is thread-local, so without clearing it a trace id put by one test could still be present
   * in later tests on the same thread.
   */
  @After
  public void tearDown() {
    MDC.clear();
  }

  /**
   * Only checks that construction succeeds with another base URL; customMockTarget is stubbed for
   * the derived URL but never used.
   */
  @Test
  public void testConstructorAppendsSampleDataPath() {
    // Given
    String customBaseUrl = "http://localhost:8080/api/v1";
    String expectedCustomUrl = customBaseUrl + "/component/sampledata";

    Client customMockClient = mock(Client.class);
    WebTarget customMockTarget = mock(WebTarget.class);
    when(customMockClient.target(expectedCustomUrl)).thenReturn(customMockTarget);

    // When
    SampleData customSampleData = new SampleData(customBaseUrl, customMockClient, mockSerializer);

    // Then
    assertThat(customSampleData, is(notNullValue()));
  }

  /**
   * The CLIENT_ERROR family makes put throw, so the target call is checked inside the catch block
   * and SerializerFactory never needs a static mock.
   */
  @Test
  public void testPutCallsClientWithCorrectUrl() {
    // Given
    when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

    // When & Then
    try {
      sampleData.put(mockComponentDeclaration, false);
      // If put returned normally, fail raises an AssertionError, which the
      // ToolingAgentHandlerException catch does not swallow, so the test fails.
      fail("Expected ToolingAgentHandlerException");
    } catch (ToolingAgentHandlerException e) {
      verify(mockClient).target(EXPECTED_SAMPLEDATA_URL);
    }
  }

  /**
   * The verbose flag is expected to be passed through unchanged as the value of the verbose query
   * parameter on the base target.
   */
  @Test
  public void testPutWithVerboseErrorsEnabled() {
    // Given
    final boolean verboseErrorsEnabled = true;

    when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

    // When & Then
    try {
      sampleData.put(mockComponentDeclaration, verboseErrorsEnabled);
      fail("Expected ToolingAgentHandlerException");
    } catch (ToolingAgentHandlerException e) {
      verify(mockWebTarget).queryParam("verbose", true);
    }
  }

  @Test
  public void testPutWithVerboseErrorsDisabled() {
    // Given
    final boolean verboseErrorsEnabled = false;

    when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

    // When & Then
    try {
      sampleData.put(mockComponentDeclaration, verboseErrorsEnabled);
      fail("Expected ToolingAgentHandlerException");
    } catch (ToolingAgentHandlerException e) {
      // With the flag false the parameter is still added, as verbose=false, not left out.
      verify(mockWebTarget).queryParam("verbose", false);
    }
  }

  /**
   * The trace id is read from the MDC at call time, so it must be set before put.
   */
  @Test
  public void testPutWithTraceIdFromMDC() {
    // Given
    MDC.put("X-B3-TraceId", TRACE_ID);
    when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

    // When & Then
    try {
      sampleData.put(mockComponentDeclaration, false);
      fail("Expected ToolingAgentHandlerException");
    } catch (ToolingAgentHandlerException e) {
      verify(mockBuilder).header("X-B3-TraceId", TRACE_ID);
    } finally {
      // Clears the MDC here as well as in tearDown, so this test's trace id cannot affect later
      // steps even if they run before tearDown.
      MDC.clear();
    }
  }

  /**
   * With no MDC entry the header is still set, with a null value, so put does not skip the trace
   * header when the id is missing.
   */
  @Test
  public void testPutWithNoTraceIdInMDC() {
    // Given
    MDC.clear();
    when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

    // When & Then
    try {
      sampleData.put(mockComponentDeclaration, false);
      fail("Expected ToolingAgentHandlerException");
    } catch (ToolingAgentHandlerException e) {
      verify(mockBuilder).header("X-B3-TraceId", null);
    }
  }

  /**
   * The declaration must go through the injected serializer, not SerializerFactory, to build the
   * request body.
   */
  @Test
  public void testPutSerializesComponentDeclaration() {
    // Given
    when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

    // When & Then
    try {
      sampleData.put(mockComponentDeclaration, false);
      fail("Expected ToolingAgentHandlerException");
    } catch (ToolingAgentHandlerException e) {
      verify(mockSerializer).serialize(mockComponentDeclaration);
    }
  }

  @Test
  public void testPutSendsCorrectEntity() {
    // Given
    when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

    // When & Then
    try {
      sampleData.put(mockComponentDeclaration, false);
      fail("Expected ToolingAgentHandlerException");
    } catch (ToolingAgentHandlerException e) {
      // The captor records the Entity that put received, so its media type can be checked after
      // the call.
      ArgumentCaptor<Entity> entityCaptor = ArgumentCaptor.forClass(Entity.class);
      verify(mockBuilder).put(entityCaptor.capture());

      Entity capturedEntity = entityCaptor.getValue();
      assertThat(capturedEntity, is(notNullValue()));
      // The body is expected to be sent as application/json.
      assertThat(capturedEntity.getMediaType(), is(MediaType.APPLICATION_JSON_TYPE));
    }
  }

  /**
   * A 400 with "Bad Request" is expected to yield a message containing both "Got status code: 400"
   * and the reason phrase.
   */
  @Test
  public void testPutWithClientError() {
    // Given
    when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);
    when(mockStatusInfo.getStatusCode()).thenReturn(400);
    when(mockStatusInfo.getReasonPhrase()).thenReturn("Bad Request");

    // When & Then
    try {
      sampleData.put(mockComponentDeclaration, false);
      fail("Expected ToolingAgentHandlerException to be thrown");
    } catch (ToolingAgentHandlerException e) {
      assertThat(e.getMessage(), containsString("Got status code: 400"));
      assertThat(e.getMessage(), containsString("Bad Request"));
    }
  }

  /**
   * Server errors throw just as client errors do, and with verbose=true as well, so any status
   * family other than SUCCESSFUL leads to an exception in these tests.
   */
  @Test
  public void testPutWithServerError() {
    // Given
    when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SERVER_ERROR);
    when(mockStatusInfo.getStatusCode()).thenReturn(500);
    when(mockStatusInfo.getReasonPhrase()).thenReturn("Internal Server Error");

    // When & Then
    try {
      sampleData.put(mockComponentDeclaration, true);
      fail("Expected ToolingAgentHandlerException to be thrown");
    } catch (ToolingAgentHandlerException e) {
      assertThat(e.getMessage(), containsString("Got status code: 500"));
      assertThat(e.getMessage(), containsString("Internal Server Error"));
    }
  }

  /**
   * On SUCCESSFUL, put is expected to read the body as a String and deserialize that exact string
   * into SampleDataMessageModelResult.
   */
  @Test
  public void testPutSuccessfulResponseReadsEntityFromResponse() {
    // Given
    final String responseJson = "{\"messageModel\":{\"payload\":{\"content\":\"test\"}}}";

    when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
    when(mockResponse.readEntity(String.class)).thenReturn(responseJson);

    // The static mock of SerializerFactory is active only inside this try-with-resources block and
    // is released when it closes, so other tests see the real factory.
    try (MockedStatic<SerializerFactory> mockedStatic = mockStatic(SerializerFactory.class)) {
      Serializer mockJsonSerializer = mock(Serializer.class);
      SampleDataMessageModelResult mockResult = mock(SampleDataMessageModelResult.class);
      // jsonSerializer is stubbed to return a mock, so deserialization never parses the sample
      // JSON and the result is whatever mockResult is.
      mockedStatic.when(SerializerFactory::jsonSerializer).thenReturn(mockJsonSerializer);
      when(mockJsonSerializer.deserialize(responseJson, SampleDataMessageModelResult.class)).thenReturn(mockResult);

      // When
      SampleDataMessageModelResult result = sampleData.put(mockComponentDeclaration, false);

      // Then
      assertThat(result, is(notNullValue()));
      verify(mockResponse).readEntity(String.class);
      verify(mockJsonSerializer).deserialize(responseJson, SampleDataMessageModelResult.class);
    }
  }

  /**
   * A null declaration is not rejected before serialization; put passes it to the serializer,
   * which is stubbed here to return "null".
   */
  @Test
  public void testPutWithNullComponentDeclaration() {
    // Given
    ComponentElementDeclaration nullComponent = null;

    when(mockSerializer.serialize(nullComponent)).thenReturn("null");
    when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

    // When & Then
    try {
      sampleData.put(nullComponent, false);
      fail("Expected ToolingAgentHandlerException");
    } catch (ToolingAgentHandlerException e) {
      verify(mockSerializer).serialize(nullComponent);
    }
  }

  /**
   * Checks that serialization is keyed on the declaration actually passed in, not the shared one
   * from setUp.
   */
  @Test
  public void testPutWithComplexComponentDeclaration() {
    // Given
    ComponentElementDeclaration complexComponent = mock(ComponentElementDeclaration.class);
    String complexSerialized = "{\"name\":\"complex-component\",\"extension\":\"complex-ext\",\"parameters\":[]}";

    when(mockSerializer.serialize(complexComponent)).thenReturn(complexSerialized);
    when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

    // When & Then
    try {
      sampleData.put(complexComponent, true);
      fail("Expected ToolingAgentHandlerException");
    } catch (ToolingAgentHandlerException e) {
      verify(mockSerializer).serialize(complexComponent);
    }
  }

  /**
   * Two puts on one instance: the target is expected to be built again on each call, so target is
   * counted twice.
   */
  @Test
  public void testPutWithMultipleCallsUsingSameInstance() {
    // Given
    when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

    ComponentElementDeclaration component1 = mock(ComponentElementDeclaration.class);
    ComponentElementDeclaration component2 = mock(ComponentElementDeclaration.class);

    when(mockSerializer.serialize(component1)).thenReturn("{\"component\":\"1\"}");
    when(mockSerializer.serialize(component2)).thenReturn("{\"component\":\"2\"}");

    // When & Then
    try {
      sampleData.put(component1, true);
    } catch (ToolingAgentHandlerException e) {
      // Expected
    }

    try {
      sampleData.put(component2, false);
    } catch (ToolingAgentHandlerException e) {
      // Expected
    }

    // Verify both calls used the same client
    verify(mockClient, times(2)).target(EXPECTED_SAMPLEDATA_URL);
    // Each declaration is serialized once, for its own call only.
    verify(mockSerializer).serialize(component1);
    verify(mockSerializer).serialize(component2);
  }

  /**
   * A null base URL does not make the constructor throw.
   */
  @Test
  public void testConstructorWithNullBaseUrl() {
    // When
    SampleData sampleDataWithNull = new SampleData(null, mockClient, mockSerializer);

    // Then
    assertThat(sampleDataWithNull, is(notNullValue()));
  }

  /**
   * An empty base URL is also accepted at construction time.
   */
  @Test
  public void testConstructorWithEmptyBaseUrl() {
    // Given
    final String emptyBaseUrl = "";

    // When
    SampleData sampleDataWithEmptyUrl = new SampleData(emptyBaseUrl, mockClient, mockSerializer);

    // Then
    assertThat(sampleDataWithEmptyUrl, is(notNullValue()));
  }

  /**
   * Only construction with a trailing slash is checked here; the URL that put would then build is
   * not.
   */
  @Test
  public void testConstructorWithTrailingSlashInBaseUrl() {
    // Given
    String baseUrlWithSlash = BASE_URL + "/";

    // When
    SampleData sampleDataWithSlash = new SampleData(baseUrlWithSlash, mockClient, mockSerializer);

    // Then
    assertThat(sampleDataWithSlash, is(notNullValue()));
  }

  /**
   * One put with true and one with false: the verbose parameter is added on both calls and the
   * body is sent twice.
   */
  @Test
  public void testPutWithBothVerboseValues() {
    // Given
    when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.CLIENT_ERROR);

    // When & Then - Test with true
    try {
      sampleData.put(mockComponentDeclaration, true);
    } catch (ToolingAgentHandlerException e) {
      // Expected
    }

    // Test with false
    try {
      sampleData.put(mockComponentDeclaration, false);
    } catch (ToolingAgentHandlerException e) {
      // Expected
    }

    // Verify both calls made the expected interactions
    verify(mockWebTarget, times(2)).queryParam(eq("verbose"), any());
    verify(mockBuilder, times(2)).put(any(Entity.class));
  }

  /**
   * Checks that exactly one JSON serializer is looked up from SerializerFactory for one successful
   * put.
   */
  @Test
  public void testPutUsesSerializerFactoryForDeserialization() {
    // Given
    final String responseJson = "{\"success\":true,\"messageModel\":{}}";

    when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
    when(mockResponse.readEntity(String.class)).thenReturn(responseJson);

    try (MockedStatic<SerializerFactory> mockedStatic = mockStatic(SerializerFactory.class)) {
      Serializer mockJsonSerializer = mock(Serializer.class);
      SampleDataMessageModelResult mockResult = mock(SampleDataMessageModelResult.class);
      mockedStatic.when(SerializerFactory::jsonSerializer).thenReturn(mockJsonSerializer);
      when(mockJsonSerializer.deserialize(responseJson, SampleDataMessageModelResult.class)).thenReturn(mockResult);

      // When
      SampleDataMessageModelResult result = sampleData.put(mockComponentDeclaration, true);

      // Then
      assertThat(result, is(notNullValue()));
      // times(1) means a second lookup during the same put would fail this test.
      mockedStatic.verify(SerializerFactory::jsonSerializer, times(1));
      verify(mockJsonSerializer).deserialize(responseJson, SampleDataMessageModelResult.class);
    }
  }

  /**
   * Same success flow with a body that also has an attributes object; the returned result comes
   * from the stubbed deserializer, not from parsing this JSON.
   */
  @Test
  public void testPutWithSuccessfulResponseAndValidJson() {
    // Given
    final String validResponseJson =
        "{\"messageModel\":{\"payload\":{\"content\":\"sample-data\"},\"attributes\":{}}}";

    when(mockBuilder.put(any(Entity.class))).thenReturn(mockResponse);
    when(mockStatusInfo.getFamily()).thenReturn(Response.Status.Family.SUCCESSFUL);
    when(mockResponse.readEntity(String.class)).thenReturn(validResponseJson);

    try (MockedStatic<SerializerFactory> mockedStatic = mockStatic(SerializerFactory.class)) {
      Serializer mockJsonSerializer = mock(Serializer.class);
      SampleDataMessageModelResult mockResult = mock(SampleDataMessageModelResult.class);
      mockedStatic.when(SerializerFactory::jsonSerializer).thenReturn(mockJsonSerializer);
      when(mockJsonSerializer.deserialize(validResponseJson,
                                          SampleDataMessageModelResult.class)).thenReturn(mockResult);

      // When
      SampleDataMessageModelResult result = sampleData.put(mockComponentDeclaration, false);

      // Then
      assertThat(result, is(notNullValue()));
      verify(mockResponse).readEntity(String.class);
      verify(mockJsonSerializer).deserialize(validResponseJson, SampleDataMessageModelResult.class);
    }
  }
}
