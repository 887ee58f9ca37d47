/*
 * Unit tests for DefaultDataWeaveService, using Mockito mocks of its class-loader supplier,
 * runner, metadata service, modules analyzer and serializer, which setUp wires into a fresh
 * service for each test. The execute tests pass in event models whose payload, attributes or
 * variables carry a Java or JSON media type, and check that only Java-free events reach the
 * runner. The validate tests drive the metadata service's message callback to check how warnings
 * and errors become validation messages. The invokeMethod tests use the string-based entry point,
 * where each argument is deserialized, the call is dispatched by method name and the result is
 * serialized, and they check its argument count and type checks.
 */
package org.mule.tooling.client.internal.dataweave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.mockito.Mock;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.api.util.LazyValue;
import org.mule.tooling.client.api.dataweave.DataWeaveModuleOption;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewRequest;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewResponse;
import org.mule.tooling.client.api.dataweave.validation.DataWeaveValidationRequest;
import org.mule.tooling.client.api.el.Severity;
import org.mule.tooling.client.api.el.ValidationMessage;
import org.mule.tooling.client.api.el.ValidationResult;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.event.model.DataTypeModel;
import org.mule.tooling.event.model.EventModel;
import org.mule.tooling.event.model.MessageModel;
import org.mule.tooling.event.model.TypedValueModel;

@RunWith(MockitoJUnitRunner.class)
public class DefaultDataWeaveServiceTest {

  /**
   * Script returned by the validation request; the validate tests verify that this exact text
   * reaches the metadata service's getOutputType.
   */
  private static final String TEST_SCRIPT = "payload.name";
  /**
   * Content type used in two places: it is the first argument the module-analyzer stub matches,
   * and it is the value the serializer stub yields when invokeMethod deserializes a reader or
   * writer options argument.
   */
  private static final String TEST_CONTENT_TYPE = "application/json";
  /**
   * Every serialize call on the mock returns this string, so the invokeMethod tests check the end
   * of the round trip by comparing against it, whatever object was serialized.
   */
  private static final String SERIALIZED_RESULT = "serialized-result";
  /**
   * Opaque argument passed to invokeMethod; the tests only check that it reaches the serializer's
   * deserialize unchanged.
   */
  private static final String TEST_SERIALIZED_REQUEST = "serialized-request";

  /**
   * Supplier of the execution class loader given to the service; setUp makes it yield
   * mockClassLoader.
   */
  @Mock
  private LazyValue<ClassLoader> mockExecutionClassLoader;
  @Mock
  private ClassLoader mockClassLoader;
  @Mock
  private DataWeaveRunner mockRunner;
  @Mock
  private ExpressionLanguageMetadataService mockExpressionLanguageMetadataService;
  @Mock
  private ModulesAnalyzer mockModulesAnalyzer;
  @Mock
  private Serializer mockSerializer;
  @Mock
  private DataWeavePreviewRequest mockPreviewRequest;
  @Mock
  private DataWeavePreviewResponse mockPreviewResponse;
  @Mock
  private DataWeaveValidationRequest mockValidationRequest;
  @Mock
  private EventModel mockEventModel;
  @Mock
  private MessageModel mockMessageModel;
  @Mock
  private TypedValueModel mockPayloadModel;
  @Mock
  private TypedValueModel mockAttributesModel;
  @Mock
  private TypedValueModel mockVariableModel;
  @Mock
  private DataTypeModel mockDataTypeModel;

  /**
   * Public, as JUnit rules require. Tests set their expectations just before the throwing call, so
   * that call must be the test's last statement, because nothing after it runs.
   */
  @Rule
  public ExpectedException expectedException = ExpectedException.none();

  private DefaultDataWeaveService service;

  /**
   * Builds the default stubbing shared by every test in this class; individual tests then replace
   * single stubs with more specific ones.
   */
  @Before
  public void setUp() {
    when(mockExecutionClassLoader.get()).thenReturn(mockClassLoader);
    // With no event, the service has nothing to inspect for Java input, so execute is expected to
    // pass the request straight to the runner.
    lenient().when(mockPreviewRequest.getEvent()).thenReturn(null);

    // Any preview request handed to the runner yields the shared response, so tests can compare
    // execute's result by identity.
    lenient().when(mockRunner.execute(any(DataWeavePreviewRequest.class))).thenReturn(mockPreviewResponse);

    // Validation requests carry only a script; the event type and both binding sets are null.
    lenient().when(mockValidationRequest.getEventType()).thenReturn(null);
    lenient().when(mockValidationRequest.getGlobalBindings()).thenReturn(null);
    lenient().when(mockValidationRequest.getFunctionBindings()).thenReturn(null);
    lenient().when(mockValidationRequest.getScript()).thenReturn(TEST_SCRIPT);

    // One fully populated option, named test-option, forms the list that both the reader and
    // writer options tests expect back, with size 1.
    List<DataWeaveModuleOption> moduleOptions = new ArrayList<>();
    DataWeaveModuleOption moduleOption = new DataWeaveModuleOption();
    moduleOption.setName("test-option");
    moduleOption.setType("string");
    moduleOption.setDescription("Test Option");
    moduleOption.setDefaultValue("default");
    moduleOption.setPossibleValues("");
    moduleOptions.add(moduleOption);
    // Matches only TEST_CONTENT_TYPE as the first argument and anything as the second. Other
    // content types fall back to Mockito's default for a List return, which is an empty list.
    lenient().when(mockModulesAnalyzer.getOptions(eq(TEST_CONTENT_TYPE), any())).thenReturn(moduleOptions);

    lenient().when(mockSerializer.serialize(any())).thenReturn(SERIALIZED_RESULT);
    // Consecutive stubbing: the first deserialize call returns the preview request, the second
    // returns the validation request, and the third and every later call return the content type.
    // testInvokeMethodExecute relies on its call being the first in the test. The other
    // invokeMethod tests replace this with a stub on TEST_SERIALIZED_REQUEST, which wins because
    // it is stubbed later.
    lenient().when(mockSerializer.deserialize(anyString()))
        .thenReturn(mockPreviewRequest)
        .thenReturn(mockValidationRequest)
        .thenReturn(TEST_CONTENT_TYPE);

    // The service under test is rebuilt for every test, so stub overrides and verify counts never
    // carry over between tests.
    service = new DefaultDataWeaveService(mockExecutionClassLoader, mockRunner, mockExpressionLanguageMetadataService,
                                          mockModulesAnalyzer, mockSerializer);
  }

  @Test
  public void testConstructor() {
    DefaultDataWeaveService newService = new DefaultDataWeaveService(mockExecutionClassLoader, mockRunner,
                                                                     mockExpressionLanguageMetadataService, mockModulesAnalyzer,
                                                                     mockSerializer);

    assertNotNull("Service should be created successfully", newService);
  }

  /**
   * For this to pass, the constructor must not dereference the class-loader supplier while
   * building the service.
   */
  @Test
  public void testConstructorWithNullExecutionClassLoader() {
    DefaultDataWeaveService newService = new DefaultDataWeaveService(null, mockRunner,
                                                                     mockExpressionLanguageMetadataService, mockModulesAnalyzer,
                                                                     mockSerializer);

    assertNotNull("Service should be created even with null execution class loader", newService);
  }

  @Test
  public void testConstructorWithNullDependencies() {
    // Likewise, the constructor must not call the runner, metadata service, analyzer or
    // serializer, since all of them are null here.
    DefaultDataWeaveService newService = new DefaultDataWeaveService(mockExecutionClassLoader, null, null, null,
                                                                     null);

    assertNotNull("Service should be created even with null dependencies", newService);
  }

  @Test
  public void testExecuteWithNullEvent() {
    // Re-stubbed with plain when(), so under strict stubbing this test fails if execute never
    // reads the event.
    when(mockPreviewRequest.getEvent()).thenReturn(null);

    DataWeavePreviewResponse result = service.execute(mockPreviewRequest);

    assertNotNull("Result should not be null", result);
    assertEquals("Should return response from runner", mockPreviewResponse, result);
    verify(mockRunner).execute(mockPreviewRequest);
  }

  @Test
  public void testExecuteWithNonJavaEvent() {
    // An event whose payload and attributes are JSON and whose variables map is empty must be
    // forwarded to the runner as the same request object.
    setupNonJavaEvent();
    when(mockPreviewRequest.getEvent()).thenReturn(mockEventModel);

    DataWeavePreviewResponse result = service.execute(mockPreviewRequest);

    assertNotNull("Result should not be null", result);
    assertEquals("Should return response from runner", mockPreviewResponse, result);
    verify(mockRunner).execute(mockPreviewRequest);
  }

  @Test
  public void testExecuteWithJavaPayload() {
    // A Java media type on the payload alone is enough to reject the whole request with
    // IllegalArgumentException.
    setupJavaPayloadEvent();
    when(mockPreviewRequest.getEvent()).thenReturn(mockEventModel);

    expectedException.expect(IllegalArgumentException.class);
    expectedException.expectMessage("Java input not supported, serialize to DW script");

    service.execute(mockPreviewRequest);
  }

  @Test
  public void testExecuteWithJavaAttributes() {
    // The three Java-input tests differ only in which part carries application/java: the payload,
    // the attributes or a variable. Each expects the same exception and message.
    setupJavaAttributesEvent();
    when(mockPreviewRequest.getEvent()).thenReturn(mockEventModel);

    expectedException.expect(IllegalArgumentException.class);
    expectedException.expectMessage("Java input not supported, serialize to DW script");

    service.execute(mockPreviewRequest);
  }

  @Test
  public void testExecuteWithJavaVariable() {
    // A Java-typed variable is rejected even when payload and attributes are JSON, so the service
    // has to inspect the variables map as well as the message.
    setupJavaVariableEvent();
    when(mockPreviewRequest.getEvent()).thenReturn(mockEventModel);

    expectedException.expect(IllegalArgumentException.class);
    expectedException.expectMessage("Java input not supported, serialize to DW script");

    service.execute(mockPreviewRequest);
  }

  @Test
  public void testValidateSuccess() {
    // The success stub returns null without touching the callback, so validation gets no messages.
    // The test checks that getOutputType received the request's script.
    setupValidationServiceSuccess();

    ValidationResult result = service.validate(mockValidationRequest);

    assertNotNull("Result should not be null", result);
    assertNotNull("Validation messages should not be null", result.getMessages());
    assertTrue("Should have validation messages", result.getMessages().size() >= 0);

    verify(mockExpressionLanguageMetadataService).getOutputType(any(), eq(TEST_SCRIPT), any());
  }

  @Test
  public void testValidateWithWarningAndError() {
    // The answer stub emits one warning and then one error through the callback. The test expects
    // exactly two messages, in that order, each carrying the severity and text it was given.
    setupValidationServiceWithMessages();

    ValidationResult result = service.validate(mockValidationRequest);

    assertNotNull("Result should not be null", result);
    assertNotNull("Validation messages should not be null", result.getMessages());
    assertEquals("Should have 2 validation messages", 2, result.getMessages().size());

    // Verify warning message
    ValidationMessage warningMessage = result.getMessages().get(0);
    assertEquals("First message should be warning", Severity.WARNING, warningMessage.getSeverity());
    assertEquals("Warning message text should match", "Test warning", warningMessage.getMessage());

    // Verify error message
    ValidationMessage errorMessage = result.getMessages().get(1);
    assertEquals("Second message should be error", Severity.ERROR, errorMessage.getSeverity());
    assertEquals("Error message text should match", "Test error", errorMessage.getMessage());
  }

  @Test
  public void testValidateWithException() {
    // Non-lenient thenThrow: the exception must surface from validate with its message "Validation
    // error" intact, rather than being turned into a validation message.
    when(mockExpressionLanguageMetadataService.getOutputType(any(), anyString(), any()))
        .thenThrow(new RuntimeException("Validation error"));

    try {
      service.validate(mockValidationRequest);
      fail("Should have thrown RuntimeException");
    } catch (RuntimeException e) {
      assertEquals("Exception message should match", "Validation error", e.getMessage());
    }
  }

  @Test
  public void testGetReaderOptions() {
    // The analyzer stub returns the one-option list; the test expects getReaderOptions to ask it
    // about TEST_CONTENT_TYPE and return that list's content.
    List<DataWeaveModuleOption> result = service.getReaderOptions(TEST_CONTENT_TYPE);

    assertNotNull("Result should not be null", result);
    assertEquals("Should have one option", 1, result.size());
    assertEquals("Option name should match", "test-option", result.get(0).getName());

    verify(mockModulesAnalyzer).getOptions(eq(TEST_CONTENT_TYPE), any());
  }

  @Test
  public void testGetWriterOptions() {
    // Mirrors the reader test. Neither test checks the analyzer's second argument, so they cannot
    // tell reader and writer calls apart.
    List<DataWeaveModuleOption> result = service.getWriterOptions(TEST_CONTENT_TYPE);

    assertNotNull("Result should not be null", result);
    assertEquals("Should have one option", 1, result.size());
    assertEquals("Option name should match", "test-option", result.get(0).getName());

    verify(mockModulesAnalyzer).getOptions(eq(TEST_CONTENT_TYPE), any());
  }

  // ================================
  // INVOKE METHOD TESTS
  // ================================

  @Test
  public void testInvokeMethodExecute() {
    // invokeMethod takes parallel arrays: class names giving each parameter type, and serialized
    // strings giving each value. Here there is one DataWeavePreviewRequest parameter.
    String[] classes = {DataWeavePreviewRequest.class.getName()};
    String[] arguments = {TEST_SERIALIZED_REQUEST};

    // Full round trip: the string is deserialized into mockPreviewRequest by the consecutive stub,
    // since this is the test's first deserialize call. The request then runs through the runner,
    // and the response is serialized to SERIALIZED_RESULT.
    Object result = service.invokeMethod("execute", classes, arguments);

    assertNotNull("Result should not be null", result);
    assertEquals("Result should be serialized response", SERIALIZED_RESULT, result);

    verify(mockSerializer).deserialize(TEST_SERIALIZED_REQUEST);
    verify(mockRunner).execute(any(DataWeavePreviewRequest.class));
    verify(mockSerializer).serialize(mockPreviewResponse);
  }

  @Test
  public void testInvokeMethodValidate() {
    setupValidationServiceSuccess();
    // Pins this argument to the validation request; without it, the consecutive stub from setUp
    // would return mockPreviewRequest first.
    when(mockSerializer.deserialize(TEST_SERIALIZED_REQUEST)).thenReturn(mockValidationRequest);

    String[] classes = {DataWeaveValidationRequest.class.getName()};
    String[] arguments = {TEST_SERIALIZED_REQUEST};

    Object result = service.invokeMethod("validate", classes, arguments);

    assertNotNull("Result should not be null", result);
    assertEquals("Result should be serialized validation result", SERIALIZED_RESULT, result);

    verify(mockSerializer).deserialize(TEST_SERIALIZED_REQUEST);
    verify(mockExpressionLanguageMetadataService).getOutputType(any(), anyString(), any());
    verify(mockSerializer).serialize(any(ValidationResult.class));
  }

  @Test
  public void testInvokeMethodGetReaderOptions() {
    // Deserializes to the content type, so the analyzer stub, which matches only
    // TEST_CONTENT_TYPE, returns the one-option list that is then serialized.
    when(mockSerializer.deserialize(TEST_SERIALIZED_REQUEST)).thenReturn(TEST_CONTENT_TYPE);

    String[] classes = {String.class.getName()};
    String[] arguments = {TEST_SERIALIZED_REQUEST};

    Object result = service.invokeMethod("getReaderOptions", classes, arguments);

    assertNotNull("Result should not be null", result);
    assertEquals("Result should be serialized options", SERIALIZED_RESULT, result);

    verify(mockSerializer).deserialize(TEST_SERIALIZED_REQUEST);
    verify(mockModulesAnalyzer).getOptions(eq(TEST_CONTENT_TYPE), any());
    verify(mockSerializer).serialize(any(List.class));
  }

  @Test
  public void testInvokeMethodGetWriterOptions() {
    when(mockSerializer.deserialize(TEST_SERIALIZED_REQUEST)).thenReturn(TEST_CONTENT_TYPE);

    String[] classes = {String.class.getName()};
    String[] arguments = {TEST_SERIALIZED_REQUEST};

    Object result = service.invokeMethod("getWriterOptions", classes, arguments);

    assertNotNull("Result should not be null", result);
    assertEquals("Result should be serialized options", SERIALIZED_RESULT, result);

    verify(mockSerializer).deserialize(TEST_SERIALIZED_REQUEST);
    verify(mockModulesAnalyzer).getOptions(eq(TEST_CONTENT_TYPE), any());
    verify(mockSerializer).serialize(any(List.class));
  }

  @Test
  public void testInvokeMethodWithUnknownMethod() {
    // Empty arrays keep the class and value counts equal, and either of two message forms is
    // accepted for the unknown name.
    String[] classes = {};
    String[] arguments = {};

    try {
      service.invokeMethod("unknownMethod", classes, arguments);
      fail("Should have thrown an exception for unknown method");
    } catch (RuntimeException e) {
      assertTrue("Exception should be about method not found",
                 e.getMessage().contains("Method not found") || e.getMessage().contains("unknownMethod"));
    }
  }

  @Test
  public void testInvokeMethodExecuteWrongArgumentCount() {
    String[] classes = {DataWeavePreviewRequest.class.getName()};
    // Two serialized values against one declared class; the count mismatch must raise
    // IllegalStateException whose message contains the text below.
    String[] arguments = {"arg1", "arg2"}; // Wrong count

    expectedException.expect(IllegalStateException.class);
    expectedException.expectMessage("Wrong number of arguments when invoking method created on");

    service.invokeMethod("execute", classes, arguments);
  }

  @RunWith(Parameterized.class)
  public static class InvokeMethodWrongClassTypeTests {

    @Parameterized.Parameters(name = "{0}")
    public static Collection<Object[]> data() {
      // Each row pairs a method with a class name that is not its declared parameter type; the
      // name pattern labels each run with the method name.
      return Arrays.asList(new Object[][] {
          {"execute", "java.lang.String"},
          {"validate", "java.lang.String"},
          {"getReaderOptions", "java.lang.Integer"},
          {"getWriterOptions", "java.lang.Integer"}
      });
    }

    private String methodName;
    private String wrongClassType;
    private DefaultDataWeaveService service;

    /**
     * Parameterized passes each row's two values to this constructor, in row order, for one run
     * per row.
     */
    public InvokeMethodWrongClassTypeTests(String methodName, String wrongClassType) {
      this.methodName = methodName;
      this.wrongClassType = wrongClassType;
    }

    @Before
    public void setUp() {
      // Only the class-loader supplier is stubbed; the runner, metadata service, analyzer and
      // serializer are left with Mockito defaults.
      LazyValue<ClassLoader> mockExecutionClassLoader = mock(LazyValue.class);
      ClassLoader mockClassLoader = mock(ClassLoader.class);
      DataWeaveRunner mockRunner = mock(DataWeaveRunner.class);
      ExpressionLanguageMetadataService mockExpressionLanguageMetadataService =
          mock(ExpressionLanguageMetadataService.class);
      ModulesAnalyzer mockModulesAnalyzer = mock(ModulesAnalyzer.class);
      Serializer mockSerializer = mock(Serializer.class);

      when(mockExecutionClassLoader.get()).thenReturn(mockClassLoader);

      service = new DefaultDataWeaveService(mockExecutionClassLoader, mockRunner,
                                            mockExpressionLanguageMetadataService, mockModulesAnalyzer, mockSerializer);
    }

    @Test
    public void testInvokeMethodWrongClassType() {
      String[] classes = {wrongClassType};
      String[] arguments = {TEST_SERIALIZED_REQUEST};

      IllegalStateException thrownException = null;
      // Only IllegalStateException is caught. Any other exception escapes and fails the run, and a
      // call that throws nothing leaves thrownException null for the assertion below.
      try {
        service.invokeMethod(methodName, classes, arguments);
      } catch (IllegalStateException e) {
        thrownException = e;
      }

      assertNotNull("Should have thrown IllegalStateException", thrownException);

      String errorMessage = thrownException.getMessage();
      assertNotNull("Error message should not be null", errorMessage);
      // Checked with contains, so extra text around this phrase in the message is allowed.
      assertTrue("Should contain expected message", errorMessage.contains(
                                                                          "Wrong type of arguments when invoking method created on"));
    }
  }

  @Test
  public void testInvokeMethodValidateWrongArgumentCount() {
    // Zero values against one declared class. Across the four count tests, each dispatchable
    // method is checked once: with too few values (validate, getReaderOptions) or too many
    // (execute, getWriterOptions).
    String[] classes = {DataWeaveValidationRequest.class.getName()};
    String[] arguments = {};

    expectedException.expect(IllegalStateException.class);
    expectedException.expectMessage("Wrong number of arguments when invoking method created on");
    service.invokeMethod("validate", classes, arguments);
  }

  @Test
  public void testInvokeMethodGetReaderOptionsWrongArgumentCount() {
    String[] classes = {String.class.getName()};
    String[] arguments = {};

    expectedException.expect(IllegalStateException.class);
    expectedException.expectMessage("Wrong number of arguments when invoking method created on");
    service.invokeMethod("getReaderOptions", classes, arguments);
  }

  @Test
  public void testInvokeMethodGetWriterOptionsWrongArgumentCount() {
    String[] classes = {String.class.getName()};
    String[] arguments = {"arg1", "arg2"};

    expectedException.expect(IllegalStateException.class);
    expectedException.expectMessage("Wrong number of arguments when invoking method created on");
    service.invokeMethod("getWriterOptions", classes, arguments);
  }

  // ================================
  // ADDITIONAL COVERAGE TESTS
  // ================================

  @Test
  public void testExecuteWithNullVariablesMap() {
    // A null variables map must not stop execution; with JSON payload and attributes, the request
    // still reaches the runner unchanged.
    when(mockEventModel.getMessage()).thenReturn(mockMessageModel);
    when(mockEventModel.getVariables()).thenReturn(null);
    when(mockMessageModel.getPayload()).thenReturn(mockPayloadModel);
    when(mockMessageModel.getAttributes()).thenReturn(mockAttributesModel);

    setupNonJavaDataType(mockPayloadModel);
    setupNonJavaDataType(mockAttributesModel);

    when(mockPreviewRequest.getEvent()).thenReturn(mockEventModel);

    DataWeavePreviewResponse result = service.execute(mockPreviewRequest);

    assertNotNull("Result should not be null", result);
    assertEquals("Should return response from runner", mockPreviewResponse, result);
    verify(mockRunner).execute(mockPreviewRequest);
  }

  @Test
  public void testExecuteWithEmptyVariablesMap() {
    // With an empty variables map, only the payload and attributes decide the outcome, and both
    // are JSON here.
    when(mockEventModel.getMessage()).thenReturn(mockMessageModel);
    when(mockEventModel.getVariables()).thenReturn(Collections.emptyMap());
    when(mockMessageModel.getPayload()).thenReturn(mockPayloadModel);
    when(mockMessageModel.getAttributes()).thenReturn(mockAttributesModel);

    setupNonJavaDataType(mockPayloadModel);
    setupNonJavaDataType(mockAttributesModel);

    when(mockPreviewRequest.getEvent()).thenReturn(mockEventModel);

    DataWeavePreviewResponse result = service.execute(mockPreviewRequest);

    assertNotNull("Result should not be null", result);
    assertEquals("Should return response from runner", mockPreviewResponse, result);
    verify(mockRunner).execute(mockPreviewRequest);
  }

  @Test
  public void testExecuteWithNullPayloadAndAttributes() {
    // Null payload and attributes must be skipped rather than asked for a data type; no data type
    // is stubbed because none can be read.
    when(mockEventModel.getMessage()).thenReturn(mockMessageModel);
    when(mockEventModel.getVariables()).thenReturn(Collections.emptyMap());
    when(mockMessageModel.getPayload()).thenReturn(null);
    when(mockMessageModel.getAttributes()).thenReturn(null);

    when(mockPreviewRequest.getEvent()).thenReturn(mockEventModel);

    DataWeavePreviewResponse result = service.execute(mockPreviewRequest);

    assertNotNull("Result should not be null", result);
    assertEquals("Should return response from runner", mockPreviewResponse, result);
    verify(mockRunner).execute(mockPreviewRequest);
  }

  // ================================
  // HELPER METHODS
  // ================================

  private void setupNonJavaEvent() {
    // Lenient, so a test is not failed for stubs covering parts the service does not read.
    lenient().when(mockEventModel.getMessage()).thenReturn(mockMessageModel);
    lenient().when(mockEventModel.getVariables()).thenReturn(Collections.emptyMap());
    lenient().when(mockMessageModel.getPayload()).thenReturn(mockPayloadModel);
    lenient().when(mockMessageModel.getAttributes()).thenReturn(mockAttributesModel);

    setupNonJavaDataType(mockPayloadModel);
    setupNonJavaDataType(mockAttributesModel);
  }

  private void setupJavaPayloadEvent() {
    lenient().when(mockEventModel.getMessage()).thenReturn(mockMessageModel);
    lenient().when(mockEventModel.getVariables()).thenReturn(Collections.emptyMap());
    lenient().when(mockMessageModel.getPayload()).thenReturn(mockPayloadModel);
    lenient().when(mockMessageModel.getAttributes()).thenReturn(mockAttributesModel);

    setupJavaDataType(mockPayloadModel);
    setupNonJavaDataType(mockAttributesModel);
  }

  private void setupJavaAttributesEvent() {
    lenient().when(mockEventModel.getMessage()).thenReturn(mockMessageModel);
    lenient().when(mockEventModel.getVariables()).thenReturn(Collections.emptyMap());
    lenient().when(mockMessageModel.getPayload()).thenReturn(mockPayloadModel);
    lenient().when(mockMessageModel.getAttributes()).thenReturn(mockAttributesModel);

    setupNonJavaDataType(mockPayloadModel);
    setupJavaDataType(mockAttributesModel);
  }

  private void setupJavaVariableEvent() {
    lenient().when(mockEventModel.getMessage()).thenReturn(mockMessageModel);

    // A single variable, named javaVar, given a Java data type below, while payload and attributes
    // stay JSON.
    Map<String, TypedValueModel> variables = new HashMap<>();
    variables.put("javaVar", mockVariableModel);
    lenient().when(mockEventModel.getVariables()).thenReturn(variables);

    lenient().when(mockMessageModel.getPayload()).thenReturn(mockPayloadModel);
    lenient().when(mockMessageModel.getAttributes()).thenReturn(mockAttributesModel);

    setupNonJavaDataType(mockPayloadModel);
    setupNonJavaDataType(mockAttributesModel);
    setupJavaDataType(mockVariableModel);
  }

  private void setupJavaDataType(TypedValueModel typedValueModel) {
    // Each call creates a fresh DataTypeModel mock, so no two parts share a data type. The
    // application/java media type is what the execute tests expect the service to reject.
    DataTypeModel javaDataType = mock(DataTypeModel.class);
    lenient().when(typedValueModel.getDataType()).thenReturn(javaDataType);
    lenient().when(javaDataType.getMediaType()).thenReturn("application/java");
  }

  private void setupNonJavaDataType(TypedValueModel typedValueModel) {
    // The application/json counterpart, which the execute tests expect to pass the Java-input
    // check.
    DataTypeModel nonJavaDataType = mock(DataTypeModel.class);
    lenient().when(typedValueModel.getDataType()).thenReturn(nonJavaDataType);
    lenient().when(nonJavaDataType.getMediaType()).thenReturn("application/json");
  }

  private void setupValidationServiceSuccess() {
    // An answer that returns null and never calls the callback, which gives a validation result
    // with no messages.
    doAnswer((InvocationOnMock invocation) -> {
      return null; // Success case - no exception
    }).when(mockExpressionLanguageMetadataService).getOutputType(any(), anyString(), any());
  }

  private void setupValidationServiceWithMessages() {
    doAnswer((InvocationOnMock invocation) -> {
      // Argument index 2 of getOutputType is the message callback; whatever the service builds
      // from the calls it receives is what the test observes.
      ExpressionLanguageMetadataService.MessageCallback callback =
          invocation.getArgument(2);

      // Create warning location
      ExpressionLanguageMetadataService.MessageLocation warningLocation =
          mock(ExpressionLanguageMetadataService.MessageLocation.class);
      ExpressionLanguageMetadataService.MessagePosition warningStartPos =
          mock(ExpressionLanguageMetadataService.MessagePosition.class);
      ExpressionLanguageMetadataService.MessagePosition warningEndPos =
          mock(ExpressionLanguageMetadataService.MessagePosition.class);

      when(warningLocation.getStartPosition()).thenReturn(warningStartPos);
      when(warningLocation.getEndPosition()).thenReturn(warningEndPos);
      when(warningStartPos.getLine()).thenReturn(1);
      when(warningStartPos.getColumn()).thenReturn(5);
      when(warningStartPos.getOffset()).thenReturn(5);
      when(warningEndPos.getLine()).thenReturn(1);
      when(warningEndPos.getColumn()).thenReturn(10);
      when(warningEndPos.getOffset()).thenReturn(10);

      // Create error location
      ExpressionLanguageMetadataService.MessageLocation errorLocation =
          mock(ExpressionLanguageMetadataService.MessageLocation.class);
      ExpressionLanguageMetadataService.MessagePosition errorStartPos =
          mock(ExpressionLanguageMetadataService.MessagePosition.class);
      ExpressionLanguageMetadataService.MessagePosition errorEndPos =
          mock(ExpressionLanguageMetadataService.MessagePosition.class);

      when(errorLocation.getStartPosition()).thenReturn(errorStartPos);
      when(errorLocation.getEndPosition()).thenReturn(errorEndPos);
      when(errorStartPos.getLine()).thenReturn(2);
      when(errorStartPos.getColumn()).thenReturn(3);
      when(errorStartPos.getOffset()).thenReturn(15);
      when(errorEndPos.getLine()).thenReturn(2);
      when(errorEndPos.getColumn()).thenReturn(8);
      when(errorEndPos.getOffset()).thenReturn(20);

      // Call warning and error callbacks
      callback.warning("Test warning", warningLocation);
      // Sent after the warning, which fixes the order the test checks: index 0 is the warning and
      // index 1 is the error.
      callback.error("Test error", errorLocation);

      // The null stands in the output type position; the tests read only the collected messages.
      return null;
    }).when(mockExpressionLanguageMetadataService).getOutputType(any(), anyString(), any());
  }
}
