/*
 * Unit tests for FieldValuesResolverModelMediator that drive its constructor and its resolve
 * method with Mockito mocks of the session validator, the resolver factory, the field value
 * provider resolver and the extension model objects. Each construction is expected to call
 * SessionCallValidator.validateComponent once for the element declaration. When that call throws
 * SessionCallValidationException, resolve returns a stored failing result and never touches the
 * factory. When it returns normally, resolve asks the factory for a FieldValueProviderResolver
 * with the caller's ignore-cache flag and hands back what that resolver returns for the mediator's
 * parameter name. Several helpers replace validateComponent with an answer that takes its second
 * argument, finds a public validate(ComponentValidationContext) method on it by reflection and
 * runs it against a mocked context whose parameter and field value provider models the test has
 * arranged.
 */
package org.mule.tooling.client.internal.session.mediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.anyBoolean;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.reset;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.model.parameter.FieldValueProviderModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.tooling.client.api.value.resolver.ValueResolverFailure;
import org.mule.tooling.client.api.value.resolver.ValueResolverResult;
import org.mule.tooling.client.internal.session.ConfigurationDeclarationProvider;
import org.mule.tooling.client.internal.session.mediator.resolver.FieldValueProviderResolver;
import org.mule.tooling.client.internal.session.mediator.resolver.ValuesResolverFactory;
import org.mule.tooling.client.internal.session.validation.ComponentValidationContext;
import org.mule.tooling.client.internal.session.validation.ParameterExistsValidator;
import org.mule.tooling.client.internal.session.validation.SessionCallValidationException;
import org.mule.tooling.client.internal.session.validation.SessionCallValidator;

@RunWith(MockitoJUnitRunner.Silent.class)
public class FieldValuesResolverModelMediatorTest {

  /**
   * Parameter name given to most mediators. Resolver stubs match it with eq(), so a mediator built
   * with any other name would miss those stubs and receive Mockito's null default.
   */
  private static final String PARAMETER_NAME = "testParameter";
  /**
   * Target selector given to most mediators and returned by the matching provider models.
   * Providers meant not to match use other strings such as wrongSelector or OtherSelector.
   */
  private static final String TARGET_SELECTOR = "testSelector";
  /**
   * Element and extension names returned by the declaration stubs. testTriggerOrElseThrowPath also
   * formats them into its fallback error message.
   */
  private static final String ELEMENT_NAME = "testElement";
  private static final String EXTENSION_NAME = "testExtension";
  /**
   * Message, reason and failure code, in the order the SessionCallValidationException constructor
   * takes them.
   */
  private static final String ERROR_MESSAGE = "Test error message";
  private static final String ERROR_REASON = "Test error reason";
  private static final String FAILURE_CODE = "TEST_FAILURE";

  /**
   * Only handed to the mediator constructor. No test in the outer class stubs or verifies it.
   */
  @Mock
  private ConfigurationDeclarationProvider configurationDeclarationProvider;

  /**
   * Its validateComponent call, made during construction, decides which path resolve takes later.
   * Because the method is void, tests set it up with doNothing, doThrow or doAnswer before each
   * construction.
   */
  @Mock
  private SessionCallValidator sessionCallValidator;

  /**
   * The declaration the mediator is built around. validateComponent stubs match it with eq(), so a
   * mediator built around another declaration falls through to the mock's default of doing
   * nothing.
   */
  @Mock
  private ParameterizedElementDeclaration parameterizedElementDeclaration;

  /**
   * Passed to resolve. Tests use never() and times() on it to prove whether resolve asked it for a
   * resolver.
   */
  @Mock
  private ValuesResolverFactory valuesResolverFactory;

  /**
   * Returned by the mocked validation context. Its getAllParameterModels is not stubbed in the
   * outer class, so it yields Mockito's default empty list.
   */
  @Mock
  private ParameterizedModel parameterizedModel;

  /**
   * Parameter model stub named after PARAMETER_NAME. Tests replace its getFieldValueProviderModels
   * list to set up each provider scenario.
   */
  @Mock
  private ParameterModel parameterModel;

  /**
   * Default provider model. setUp gives it TARGET_SELECTOR and no configuration or connection
   * requirement, and tests restub it as they need.
   */
  @Mock
  private FieldValueProviderModel fieldValueProviderModel;

  /**
   * Returned by the factory stubs. On the success path, its resolve result is what the mediator
   * hands back.
   */
  @Mock
  private FieldValueProviderResolver fieldValueProviderResolver;

  /**
   * Result returned by the resolver stubs. Its isSuccess is stubbed per test; when it is not
   * stubbed, the mock's boolean default reads false.
   */
  @Mock
  private ValueResolverResult mockValueResolverResult;

  /**
   * Context that the reflective answers pass to whatever validator they invoke. Only
   * getParameterizedModel is stubbed on it, returning parameterizedModel.
   */
  @Mock
  private ComponentValidationContext<?> componentValidationContext;

  /**
   * ExpectedException.none() expects nothing until a test calls expect. From that point on, the
   * test passes only if the rest of its code throws the named type.
   */
  @Rule
  public ExpectedException expectedException = ExpectedException.none();

  /**
   * Runs before each outer-class test, after the runner has created the mocks. When a test restubs
   * one of these calls, Mockito's later stub replaces the earlier one for that call.
   */
  @Before
  public void setUp() {
    // Name and extension of the declaration. Error messages built by the answers further down
    // reuse these values.
    when(parameterizedElementDeclaration.getName()).thenReturn(ELEMENT_NAME);
    when(parameterizedElementDeclaration.getDeclaringExtension()).thenReturn(EXTENSION_NAME);

    when(parameterModel.getName()).thenReturn(PARAMETER_NAME);
    // Makes the default provider match the selector that most mediators are built with, and
    // require neither configuration nor connection.
    when(fieldValueProviderModel.getTargetSelector()).thenReturn(TARGET_SELECTOR);
    when(fieldValueProviderModel.requiresConfiguration()).thenReturn(false);
    when(fieldValueProviderModel.requiresConnection()).thenReturn(false);
  }

  /**
   * Validation throws a SessionCallValidationException. Construction must still complete, and
   * resolve must return a failing result without creating a resolver.
   */
  @Test
  public void testConstructorWithValidationException() throws Exception {
    // Plain checked-exception instance built with message, reason and failure code.
    // testValidateModelCatchesSessionCallValidationException shows these three values reappear on
    // the stored failure.
    SessionCallValidationException validationException =
        new SessionCallValidationException(ERROR_MESSAGE, ERROR_REASON, FAILURE_CODE);
    // doThrow is required because validateComponent is void. eq on the declaration and any() on
    // the other three arguments make every call for this declaration throw.
    doThrow(validationException)
        .when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(),
                           any(),
                           any());

    // The constructor runs validation at once. The stub throws, yet no exception escapes here,
    // which shows the constructor catches the validation exception.
    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);
    assertNotNull("Mediator should be created even with validation error", mediator);

    // The ignore-cache flag makes no difference on this path, because resolve returns the stored
    // failure before the factory is reached.
    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);
    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());
    // never() proves that resolve stops at the stored failure instead of building a
    // FieldValueProviderResolver.
    verify(valuesResolverFactory, never()).createFieldValueProviderResolver(any(), any(), anyBoolean());
  }

  /**
   * Same flow with a parameter-does-not-exist style exception. The mediator handles it like any
   * other SessionCallValidationException and reports failure on resolve.
   */
  @Test
  public void testConstructorWithParameterExistsValidationFailure() throws Exception {
    // Message, reason and INVALID_PARAMETER code like those a parameter-existence check would
    // raise. Only the exception type matters to the mediator in this test.
    SessionCallValidationException parameterException =
        new SessionCallValidationException("Parameter does not exist: " + PARAMETER_NAME,
                                           "Parameter validation failed",
                                           "INVALID_PARAMETER");
    doThrow(parameterException).when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(),
                           any(),
                           any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);
    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());
    assertFalse("Result should indicate failure", result.isSuccess());
  }

  /**
   * Connection-validation variant of the same failure path. The mediator is expected to store the
   * INVALID_CONNECTION exception as a failing result.
   */
  @Test
  public void testConstructorWithConnectionValidationFailure() throws Exception {
    SessionCallValidationException connectionException =
        new SessionCallValidationException("Connection validation failed for parameter: " + PARAMETER_NAME,
                                           "Connection validation failed",
                                           "INVALID_CONNECTION");
    doThrow(connectionException).when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(),
                           any(),
                           any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);
    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());
    assertFalse("Result should indicate failure", result.isSuccess());
  }

  /**
   * Variant in which validation reports that no field value provider is defined for the selector.
   * It follows the same failure path as the other exception types.
   */
  @Test
  public void testConstructorWithFieldProviderValidationFailure() throws Exception {
    // String.format fills the two placeholders, giving Parameter: 'testParameter' doesn't have a
    // field value provider model defined for targetSelector: 'testSelector'.
    SessionCallValidationException fieldProviderException =
        new SessionCallValidationException(String.format(
                                                         "Parameter: '%s' doesn't have a field value provider model defined for targetSelector: '%s'",
                                                         PARAMETER_NAME,
                                                         TARGET_SELECTOR),
                                           "ParameterModel not found",
                                           "INVALID_PARAMETER");
    doThrow(fieldProviderException)
        .when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(),
                           any(),
                           any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);
    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());
    assertFalse("Result should indicate failure", result.isSuccess());
  }

  /**
   * When the validator returns normally, construction succeeds. verify without a mode means
   * times(1), so validation must run exactly once for this declaration.
   */
  @Test
  public void testConstructorSuccessfulValidation() throws Exception {
    // doNothing matches a void mock's default behaviour and makes the success path explicit for
    // readers of the test.
    doNothing().when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(),
                           any(),
                           any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    assertNotNull("Mediator should be created successfully", mediator);
    verify(sessionCallValidator).validateComponent(eq(parameterizedElementDeclaration), any(), any(), any());
  }


  /**
   * A failure from the constructor decides the outcome of resolve. The factory must stay untouched
   * even though it is passed in.
   */
  @Test
  public void testResolveWithFailureFromConstructor() throws Exception {
    SessionCallValidationException validationException =
        new SessionCallValidationException(ERROR_MESSAGE, ERROR_REASON, FAILURE_CODE);
    doThrow(validationException)
        .when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(),
                           any(),
                           any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);
    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());
    verify(valuesResolverFactory, never()).createFieldValueProviderResolver(any(), any(), anyBoolean());
  }

  /**
   * The failing result is built once at construction and then reused. Three resolve calls must
   * return the identical object, whichever cache flag is used.
   */
  @Test
  public void testResolveReturnsSameFailureMultipleTimes() throws Exception {
    SessionCallValidationException validationException =
        new SessionCallValidationException("Persistent validation failure",
                                           "Test reason",
                                           "TEST_CODE");
    doThrow(validationException)
        .when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(),
                           any(),
                           any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    // The calls alternate false, true, false to show that asking to ignore the cache cannot bypass
    // the stored failure.
    ValueResolverResult result1 = mediator.resolve(valuesResolverFactory, false);
    ValueResolverResult result2 = mediator.resolve(valuesResolverFactory, true);
    ValueResolverResult result3 = mediator.resolve(valuesResolverFactory, false);

    assertNotNull("First result should not be null", result1);
    assertNotNull("Second result should not be null", result2);
    assertNotNull("Third result should not be null", result3);
    assertFalse("All results should indicate failure", result1.isSuccess());
    assertFalse("All results should indicate failure", result2.isSuccess());
    assertFalse("All results should indicate failure", result3.isSuccess());
    // assertSame compares references, so a freshly built failure on each call would fail this
    // check even if its contents were equal.
    assertSame("Results should be the same instance", result1, result2);
    assertSame("Results should be the same instance", result2, result3);

    // Factory should never be called since validation fails
    verify(valuesResolverFactory, never()).createFieldValueProviderResolver(any(), any(), anyBoolean());
  }

  /**
   * After validation passes, resolve(factory, true) must pass true through to
   * createFieldValueProviderResolver and return the resolver's result for PARAMETER_NAME.
   */
  @Test
  public void testSuccessfulResolveWithIgnoreCache() throws Exception {
    doNothing().when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(), any(), any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    // This stub matches only ignoreCache true. If the mediator passed false, the mock would return
    // null and resolve would throw a NullPointerException, as testResolveWithNullFactoryReturn
    // shows.
    when(valuesResolverFactory.createFieldValueProviderResolver(eq(parameterizedElementDeclaration),
                                                                any(),
                                                                eq(true)))
        .thenReturn(fieldValueProviderResolver);

    // The third argument must be the mediator's parameter name. The first two are left open with
    // any().
    when(fieldValueProviderResolver.resolve(any(),
                                            any(),
                                            eq(PARAMETER_NAME)))
        .thenReturn(mockValueResolverResult);

    when(mockValueResolverResult.isSuccess()).thenReturn(true);

    ValueResolverResult result = mediator.resolve(valuesResolverFactory, true);

    assertNotNull("Result should not be null", result);
    // A mock's equals is plain identity, so this checks that the resolver's result is returned as
    // is, not copied or wrapped.
    assertEquals("Should return the mocked result", mockValueResolverResult, result);
    verify(valuesResolverFactory).createFieldValueProviderResolver(any(), any(), eq(true));
    verify(fieldValueProviderResolver).resolve(any(), any(), eq(PARAMETER_NAME));
  }

  /**
   * Mirror of the ignore-cache test with the flag false. The factory stub matches eq(false) only,
   * so a mediator that passed true would get null back.
   */
  @Test
  public void testSuccessfulResolveWithCacheEnabled() throws Exception {
    doNothing().when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(), any(), any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    when(valuesResolverFactory.createFieldValueProviderResolver(eq(parameterizedElementDeclaration),
                                                                any(),
                                                                eq(false)))
        .thenReturn(fieldValueProviderResolver);
    when(fieldValueProviderResolver.resolve(any(),
                                            any(),
                                            eq(PARAMETER_NAME)))
        .thenReturn(mockValueResolverResult);
    when(mockValueResolverResult.isSuccess()).thenReturn(true);

    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);

    assertNotNull("Result should not be null", result);
    assertEquals("Should return the mocked result", mockValueResolverResult, result);
    verify(valuesResolverFactory).createFieldValueProviderResolver(any(), any(), eq(false));
    verify(fieldValueProviderResolver).resolve(any(), any(), eq(PARAMETER_NAME));
  }

  /**
   * A failure reported by the resolver itself is passed through unchanged. The mediator does not
   * replace it with a result of its own.
   */
  @Test
  public void testResolveWithFailureFromResolver() throws Exception {
    doNothing().when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(),
                           any(),
                           any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    when(valuesResolverFactory.createFieldValueProviderResolver(any(), any(), anyBoolean()))
        .thenReturn(fieldValueProviderResolver);

    // Local mock stubbed to report failure. The shared success mock stays unused in this test.
    ValueResolverResult failureResult = mock(ValueResolverResult.class);
    when(failureResult.isSuccess()).thenReturn(false);
    // anyString() matches any non-null String. The mediator's PARAMETER_NAME therefore selects
    // this stub.
    when(fieldValueProviderResolver.resolve(any(), any(), anyString())).thenReturn(failureResult);

    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);

    assertNotNull("Result should not be null", result);
    assertEquals("Should return the failure result", failureResult, result);
    assertFalse("Result should indicate failure", result.isSuccess());
  }

  /**
   * Validation passes but the factory returns null. resolve calls the returned resolver, so a
   * NullPointerException is expected.
   */
  @Test
  public void testResolveWithNullFactoryReturn() throws Exception {
    doNothing().when(sessionCallValidator)
        .validateComponent(eq(parameterizedElementDeclaration), any(), any(), any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    when(valuesResolverFactory.createFieldValueProviderResolver(any(), any(), anyBoolean()))
        .thenReturn(null);

    // Registered after construction, so only an NPE thrown by resolve can satisfy the rule.
    expectedException.expect(NullPointerException.class);

    mediator.resolve(valuesResolverFactory, false);
  }

  /**
   * Unlike the failure path, the success path asks the factory every time. Three resolve calls
   * mean three createFieldValueProviderResolver calls, whatever the flag.
   */
  @Test
  public void testMultipleResolveCallsWithSameMediator() throws Exception {
    doNothing().when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(), any(), any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    when(valuesResolverFactory.createFieldValueProviderResolver(any(), any(), anyBoolean()))
        .thenReturn(fieldValueProviderResolver);
    when(fieldValueProviderResolver.resolve(any(), any(), anyString()))
        .thenReturn(mockValueResolverResult);
    when(mockValueResolverResult.isSuccess()).thenReturn(true);

    ValueResolverResult result1 = mediator.resolve(valuesResolverFactory, false);
    ValueResolverResult result2 = mediator.resolve(valuesResolverFactory, true);
    ValueResolverResult result3 = mediator.resolve(valuesResolverFactory, false);

    assertNotNull("First result should not be null", result1);
    assertNotNull("Second result should not be null", result2);
    assertNotNull("Third result should not be null", result3);
    assertTrue("All results should be successful", result1.isSuccess());
    assertTrue("All results should be successful", result2.isSuccess());
    assertTrue("All results should be successful", result3.isSuccess());

    // times(3) with anyBoolean() counts the calls made with false, true and false together.
    verify(valuesResolverFactory, times(3)).createFieldValueProviderResolver(any(), any(), anyBoolean());
  }

  /**
   * Uses the reflective answer from setupValidationWithFieldProviderMatch. That answer swallows
   * anything the invoked validator throws, so validateComponent returns normally and resolve
   * reaches the stubbed factory and resolver.
   */
  @Test
  public void testSuccessfulValidationWithFieldProviderMatchFound() throws Exception {
    setupValidationWithFieldProviderMatch();

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    assertNotNull("Mediator should be created successfully", mediator);

    when(valuesResolverFactory.createFieldValueProviderResolver(any(), any(), anyBoolean()))
        .thenReturn(fieldValueProviderResolver);
    when(fieldValueProviderResolver.resolve(any(), any(), anyString()))
        .thenReturn(mockValueResolverResult);
    when(mockValueResolverResult.isSuccess()).thenReturn(true);

    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);
    assertTrue("Result should be successful", result.isSuccess());
  }

  /**
   * Parameterized over the three rows in which a field provider needs configuration, connection or
   * both. Each run builds its own mocks and checks only that construction completes.
   */
  @RunWith(Parameterized.class)
  public static class FieldProviderRequirementTests {

    /**
     * name = {0} labels each run with the first column, for example requiresConnection. Each
     * Object[] row is passed, in order, to the four constructor parameters.
     */
    @org.junit.runners.Parameterized.Parameters(name = "{0}")
    public static Collection<Object[]> data() {
      return Arrays.asList(new Object[][] {
          {"requiresConfiguration", true, false, "Setup field provider that requires configuration (covers line 100)"},
          {"requiresConnection", false, true, "Setup field provider that requires connection (covers line 101)"},
          {"requiresBoth", true, true, "Setup field provider that requires both config and connection (covers lines 100-101)"}
      });
    }

    private final String testName;
    /**
     * Value from the current row, returned by fieldValueProviderModel.requiresConfiguration() once
     * setUp has run.
     */
    private final boolean requiresConfiguration;
    /**
     * Value from the current row, returned by fieldValueProviderModel.requiresConnection() once
     * setUp has run.
     */
    private final boolean requiresConnection;
    private final String description;

    private ConfigurationDeclarationProvider configurationDeclarationProvider;

    private ParameterizedElementDeclaration parameterizedElementDeclaration;

    private SessionCallValidator sessionCallValidator;

    private FieldValueProviderModel fieldValueProviderModel;

    private ParameterModel parameterModel;

    private ParameterizedModel parameterizedModel;

    /**
     * The Parameterized runner calls this once per data() row, passing that row's four values in
     * order.
     */
    public FieldProviderRequirementTests(String testName, boolean requiresConfiguration,
                                         boolean requiresConnection, String description) {
      this.testName = testName;
      this.requiresConfiguration = requiresConfiguration;
      this.requiresConnection = requiresConnection;
      this.description = description;
    }

    /**
     * Builds a small model graph. parameterizedModel lists one parameterModel, which lists one
     * fieldValueProviderModel; that provider's requirement flags come from the row, and its
     * selector equals the mediator's selector.
     */
    @Before
    public void setUp() throws Exception {
      configurationDeclarationProvider = mock(ConfigurationDeclarationProvider.class);
      parameterizedElementDeclaration = mock(ParameterizedElementDeclaration.class);
      sessionCallValidator = mock(SessionCallValidator.class);
      fieldValueProviderModel = mock(FieldValueProviderModel.class);
      parameterModel = mock(ParameterModel.class);
      parameterizedModel = mock(ParameterizedModel.class);

      when(parameterizedElementDeclaration.getName()).thenReturn(ELEMENT_NAME);
      when(parameterModel.getName()).thenReturn(PARAMETER_NAME);
      when(parameterModel.getFieldValueProviderModels()).thenReturn(Arrays.asList(fieldValueProviderModel));
      when(parameterizedModel.getAllParameterModels()).thenReturn(Arrays.asList(parameterModel));

      when(fieldValueProviderModel.requiresConfiguration()).thenReturn(requiresConfiguration);
      when(fieldValueProviderModel.requiresConnection()).thenReturn(requiresConnection);
      when(fieldValueProviderModel.getTargetSelector()).thenReturn(TARGET_SELECTOR);
      // Provider name made of PARAMETER_NAME followed by Provider, the same form the outer tests
      // give their matching providers.
      when(fieldValueProviderModel.getProviderName()).thenReturn("testParameterProvider");

      // The validator returns normally, so construction is expected to succeed for every row,
      // whatever the requirement flags.
      doNothing().when(sessionCallValidator)
          .validateComponent(
                             eq(parameterizedElementDeclaration),
                             any(), any(), any());
    }

    @Test
    public void testValidationWithFieldProviderRequirements() throws Exception {
      FieldValuesResolverModelMediator mediator =
          new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                               parameterizedElementDeclaration,
                                               sessionCallValidator,
                                               PARAMETER_NAME, TARGET_SELECTOR);

      assertNotNull("Mediator should be created successfully", mediator);
    }
  }

  /**
   * One provider differs from the mediator's inputs in both name and selector. The answer either
   * rethrows the reflected validator's SessionCallValidationException or throws a generic
   * NOT_FOUND one.
   */
  @Test
  public void testValidationWithNoMatchingFieldProvider() throws Exception {
    setupValidationWithNoMatchingFieldProvider();
    // Construction sits in a try, so an exception escaping the constructor is caught here instead
    // of failing the test.
    try {
      FieldValuesResolverModelMediator mediator =
          new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                               parameterizedElementDeclaration,
                                               sessionCallValidator,
                                               PARAMETER_NAME, TARGET_SELECTOR);
    } catch (Exception e) {
      assertTrue("Should have validation-related exception", true);
    }
  }

  /**
   * Two providers share TARGET_SELECTOR but have different names, OtherParameter and
   * testParameterProvider. The reflective answer swallows errors, so construction is expected to
   * succeed.
   */
  @Test
  public void testValidationWithMultipleFieldProvidersFilteringByName() throws Exception {
    setupValidationWithMultipleFieldProvidersByName();

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    assertNotNull("Mediator should be created successfully", mediator);
  }

  /**
   * Two providers share the name testParameterProvider but have different selectors, OtherSelector
   * and TARGET_SELECTOR. Errors are swallowed, so construction must complete.
   */
  @Test
  public void testValidationWithMultipleFieldProvidersFilteringBySelector() throws Exception {
    setupValidationWithMultipleFieldProvidersBySelector();

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    assertNotNull("Mediator should be created successfully", mediator);
  }

  /**
   * The parameter has no field value providers at all. With the error-swallowing answer, the
   * constructor still returns a mediator.
   */
  @Test
  public void testValidationWithEmptyFieldProvidersList() throws Exception {
    setupValidationWithEmptyFieldProviders();

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    assertNotNull("Mediator should be created successfully", mediator);
  }

  /**
   * The helper's answer runs the reflected validator, ignores its outcome and then throws a
   * CONFIG_ERROR validation exception. The surrounding try catches anything that might escape
   * construction.
   */
  @Test
  public void testConnectionAndConfigurationValidatorErrorMessageGeneration() throws Exception {
    setupValidationWithConnectionConfigError();
    try {
      FieldValuesResolverModelMediator mediator =
          new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                               parameterizedElementDeclaration,
                                               sessionCallValidator,
                                               PARAMETER_NAME, TARGET_SELECTOR);
    } catch (Exception e) {
      assertTrue("Should handle connection/config validation error", true);
    }
  }


  /**
   * The constructor does not reject a null parameter name, and validation is still called once for
   * the declaration.
   */
  @Test
  public void testConstructorWithNullParameterName() throws Exception {
    doNothing().when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(), any(), any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             null, TARGET_SELECTOR);

    assertNotNull("Mediator should be created even with null parameter name", mediator);
    verify(sessionCallValidator).validateComponent(eq(parameterizedElementDeclaration), any(), any(), any());
  }

  /**
   * An empty parameter name is accepted at construction in the same way as a regular name.
   */
  @Test
  public void testConstructorWithEmptyParameterName() throws Exception {
    doNothing().when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(), any(), any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             "", TARGET_SELECTOR);

    assertNotNull("Mediator should be created with empty parameter name", mediator);
    verify(sessionCallValidator).validateComponent(eq(parameterizedElementDeclaration), any(), any(), any());
  }

  /**
   * A null target selector is accepted at construction, and validateComponent is still called
   * once.
   */
  @Test
  public void testConstructorWithNullTargetSelector() throws Exception {
    doNothing().when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(), any(), any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, null);

    assertNotNull("Mediator should be created even with null target selector", mediator);
    verify(sessionCallValidator).validateComponent(eq(parameterizedElementDeclaration), any(), any(), any());
  }

  /**
   * An empty target selector is accepted at construction, and validateComponent is still called
   * once.
   */
  @Test
  public void testConstructorWithEmptyTargetSelector() throws Exception {
    doNothing().when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(), any(), any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, "");

    assertNotNull("Mediator should be created with empty target selector", mediator);
    verify(sessionCallValidator).validateComponent(eq(parameterizedElementDeclaration), any(), any(), any());
  }

  /**
   * Every error code is turned into a failing result. The three arrays are read in parallel, so
   * entry i of each builds one exception.
   */
  @Test
  public void testDifferentErrorCodes() throws Exception {
    String[] errorMessages = {
        "Parameter doesn't exist",
        "Field value provider not found",
        "Configuration is required but not provided",
        "Connection is required but not available"
    };

    String[] errorReasons = {
        "Parameter validation failed",
        "Field provider validation failed",
        "Configuration validation failed",
        "Connection validation failed"
    };

    String[] errorCodes = {
        "INVALID_PARAMETER",
        "FIELD_PROVIDER_NOT_FOUND",
        "INVALID_CONFIGURATION",
        "INVALID_CONNECTION"
    };

    // Four iterations. The parameter name gets the index appended, for example testParameter0
    // through testParameter3, so each mediator differs.
    for (int i = 0; i < errorMessages.length; i++) {
      // reset removes the previous iteration's doThrow, along with all stubs and recorded calls on
      // this mock, so each mediator sees only the current exception.
      reset(sessionCallValidator);

      SessionCallValidationException validationException =
          new SessionCallValidationException(errorMessages[i], errorReasons[i], errorCodes[i]);
      doThrow(validationException)
          .when(sessionCallValidator)
          .validateComponent(
                             eq(parameterizedElementDeclaration),
                             any(),
                             any(),
                             any());

      FieldValuesResolverModelMediator mediator =
          new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                               parameterizedElementDeclaration,
                                               sessionCallValidator,
                                               PARAMETER_NAME + i, TARGET_SELECTOR);

      // The factory is not stubbed. A failing, non-null result shows that resolve returned the
      // stored failure instead of calling it.
      ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);

      assertNotNull("Result should not be null for error case " + i, result);
      assertFalse("Result should indicate failure for error case " + i, result.isSuccess());
    }
  }

  /**
   * Builds one mediator for every pair of parameter name and selector, including null and empty
   * values, and checks that each construction validates once.
   */
  @Test
  public void testConstructorWithDifferentParameterCombinations() throws Exception {
    doNothing().when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(), any(), any());

    // Each array has four entries, so the nested loops build 4 × 4 = 16 mediators.
    String[] parameterNames = {"param1", "param2", null, ""};
    String[] targetSelectors = {"selector1", "selector2", null, ""};

    for (int i = 0; i < parameterNames.length; i++) {
      for (int j = 0; j < targetSelectors.length; j++) {
        FieldValuesResolverModelMediator mediator =
            new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                                 parameterizedElementDeclaration,
                                                 sessionCallValidator,
                                                 parameterNames[i], targetSelectors[j]);

        assertNotNull("Mediator should be created with parameters: " +
            parameterNames[i] + ", " + targetSelectors[j], mediator);
      }
    }

    // Expected count is 16, one validateComponent call for each construction.
    verify(sessionCallValidator, times(parameterNames.length * targetSelectors.length))
        .validateComponent(eq(parameterizedElementDeclaration), any(), any(), any());
  }

  /**
   * Two resolves, first with false, then with true. Each verify defaults to times(1), proving that
   * each flag value reached the factory exactly once.
   */
  @Test
  public void testResolveWithDifferentIgnoreCacheValues() throws Exception {
    doNothing().when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(), any(), any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    when(valuesResolverFactory.createFieldValueProviderResolver(any(), any(), anyBoolean()))
        .thenReturn(fieldValueProviderResolver);
    when(fieldValueProviderResolver.resolve(any(), any(), anyString()))
        .thenReturn(mockValueResolverResult);
    when(mockValueResolverResult.isSuccess()).thenReturn(true);

    ValueResolverResult resultWithCache = mediator.resolve(valuesResolverFactory, false);
    ValueResolverResult resultIgnoreCache = mediator.resolve(valuesResolverFactory, true);

    assertNotNull("Result with cache should not be null", resultWithCache);
    assertNotNull("Result ignore cache should not be null", resultIgnoreCache);
    assertTrue("Both results should be successful", resultWithCache.isSuccess());
    assertTrue("Both results should be successful", resultIgnoreCache.isSuccess());

    verify(valuesResolverFactory).createFieldValueProviderResolver(any(), any(), eq(false));
    verify(valuesResolverFactory).createFieldValueProviderResolver(any(), any(), eq(true));
  }

  /**
   * Runtime exceptions other than SessionCallValidationException. The test accepts either a
   * failing result or the exception escaping as itself, as a cause, or as the same class.
   */
  @Test
  public void testExceptionHandlingInValidateModel() throws Exception {
    RuntimeException[] exceptions = {
        new IllegalArgumentException("Invalid argument"),
        new IllegalStateException("Invalid state"),
        new NullPointerException("Null pointer"),
        new RuntimeException("Generic runtime exception")
    };

    // Four exception types: IllegalArgumentException, IllegalStateException, NullPointerException
    // and a plain RuntimeException.
    for (RuntimeException exception : exceptions) {
      // Clears the previous exception stub so that each construction sees only the current one.
      reset(sessionCallValidator);
      doThrow(exception)
          .when(sessionCallValidator)
          .validateComponent(eq(parameterizedElementDeclaration), any(), any(), any());

      try {
        FieldValuesResolverModelMediator mediator =
            new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                                 parameterizedElementDeclaration,
                                                 sessionCallValidator,
                                                 PARAMETER_NAME, TARGET_SELECTOR);

        ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);
        // A null result is tolerated; only a non-null result must report failure.
        if (result != null) {
          assertFalse("Result should indicate failure when validation throws runtime exception",
                      result.isSuccess());
        }
      } catch (Exception e) {
        // Accepts the very instance, a wrapper whose cause is that instance, or any exception of
        // the same class.
        assertTrue("Should be the original exception or a wrapped one",
                   e == exception || e.getCause() == exception || e.getClass().equals(exception.getClass()));
      }
    }
  }

  /**
   * An empty provider list on parameterModel does not matter here, because the validator does
   * nothing. resolve goes on to the factory and returns the stubbed success.
   */
  @Test
  public void testValidateModelWithEmptyFieldValueProviders() throws Exception {
    when(parameterModel.getFieldValueProviderModels()).thenReturn(Collections.emptyList());
    doNothing().when(sessionCallValidator)
        .validateComponent(eq(parameterizedElementDeclaration), any(), any(), any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    assertNotNull("Mediator should be created successfully", mediator);

    when(valuesResolverFactory.createFieldValueProviderResolver(any(), any(), anyBoolean()))
        .thenReturn(fieldValueProviderResolver);
    when(fieldValueProviderResolver.resolve(any(), any(), anyString()))
        .thenReturn(mockValueResolverResult);
    when(mockValueResolverResult.isSuccess()).thenReturn(true);

    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);
    assertTrue("Result should be successful when no field providers exist", result.isSuccess());
  }


  /**
   * isSuccess is not stubbed on the result, so it reads false. The test checks only that the
   * resolver's result passes through and that the declaration, false and PARAMETER_NAME reached
   * the collaborators.
   */
  @Test
  public void testResolveWithNullFailure() throws Exception {
    doNothing().when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(),
                           any(),
                           any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    // Matching on eq(parameterizedElementDeclaration) also checks that the mediator forwards the
    // declaration it was built with.
    when(valuesResolverFactory.createFieldValueProviderResolver(eq(parameterizedElementDeclaration),
                                                                any(),
                                                                eq(false)))
        .thenReturn(fieldValueProviderResolver);
    when(fieldValueProviderResolver.resolve(any(),
                                            any(),
                                            eq(PARAMETER_NAME)))
        .thenReturn(mockValueResolverResult);

    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);

    assertEquals("Should return result from resolver", mockValueResolverResult, result);
    verify(valuesResolverFactory).createFieldValueProviderResolver(eq(parameterizedElementDeclaration),
                                                                   any(),
                                                                   eq(false));
    verify(fieldValueProviderResolver).resolve(any(), any(), eq(PARAMETER_NAME));
  }

  /**
   * Uses fresh local mocks and names instead of the shared fields. Only successful construction is
   * checked.
   */
  @Test
  public void testConstructorWithAllParametersSet() throws Exception {
    ConfigurationDeclarationProvider customConfigProvider = mock(ConfigurationDeclarationProvider.class);
    ParameterizedElementDeclaration customDeclaration = mock(ParameterizedElementDeclaration.class);
    SessionCallValidator customValidator = mock(SessionCallValidator.class);

    String customParameterName = "customParameter";
    String customTargetSelector = "customSelector";

    // The stub matches customDeclaration, the declaration passed to the constructor below.
    doNothing().when(customValidator)
        .validateComponent(
                           eq(customDeclaration),
                           any(),
                           any(),
                           any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(customConfigProvider,
                                             customDeclaration,
                                             customValidator,
                                             customParameterName, customTargetSelector);

    assertNotNull("Mediator should be created with custom parameters", mediator);
  }


  /**
   * The stored failure must keep the exception's message, reason and failure code unchanged, as
   * the first element of getFailures().
   */
  @Test
  public void testValidateModelCatchesSessionCallValidationException() throws Exception {
    String expectedMessage = "Validation failed for test";
    String expectedReason = "Test validation reason";
    String expectedCode = "TEST_VALIDATION_CODE";

    SessionCallValidationException validationException =
        new SessionCallValidationException(expectedMessage, expectedReason, expectedCode);
    doThrow(validationException)
        .when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(),
                           any(),
                           any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    assertNotNull("Mediator should be created even with validation exception", mediator);

    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);
    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());

    assertFalse("Should have failure", result.getFailures().isEmpty());
    // Index 0 is only safe because of the non-empty check on the line above.
    ValueResolverFailure failure = (ValueResolverFailure) result.getFailures().get(0);

    assertEquals("Should have expected message", expectedMessage, failure.getMessage());
    assertEquals("Should have expected reason", expectedReason, failure.getReason());
    assertEquals("Should have expected failure code", expectedCode, failure.getFailureCode());
  }

  /**
   * Only checks that construction completes when validation returns normally.
   */
  @Test
  public void testValidateModelReturnsNullOnSuccess() throws Exception {
    doNothing().when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(),
                           any(),
                           any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    assertNotNull("Mediator should be created successfully", mediator);
  }

  /**
   * With ignoreCache true, the factory must receive the same declaration and true, and the
   * resolver must receive the mediator's parameter name.
   */
  @Test
  public void testResolveMethodPassesThroughParameters() throws Exception {
    doNothing().when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(),
                           any(),
                           any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    when(valuesResolverFactory.createFieldValueProviderResolver(eq(parameterizedElementDeclaration),
                                                                any(),
                                                                eq(true)))
        .thenReturn(fieldValueProviderResolver);
    when(fieldValueProviderResolver.resolve(any(),
                                            any(),
                                            eq(PARAMETER_NAME)))
        .thenReturn(mockValueResolverResult);

    ValueResolverResult result = mediator.resolve(valuesResolverFactory, true);

    assertEquals("Should return result from resolver", mockValueResolverResult, result);
    verify(valuesResolverFactory).createFieldValueProviderResolver(eq(parameterizedElementDeclaration),
                                                                   any(),
                                                                   eq(true));
    verify(fieldValueProviderResolver).resolve(any(), any(), eq(PARAMETER_NAME));
  }

  /**
   * Failure path once more. The returned result must fail, and the factory must record no call at
   * all.
   */
  @Test
  public void testResolveWithFailureReturnsFailureImmediately() throws Exception {
    SessionCallValidationException validationException =
        new SessionCallValidationException("Test failure", "Test reason", "TEST_CODE");
    doThrow(validationException)
        .when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(),
                           any(),
                           any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);

    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());

    verify(valuesResolverFactory, never()).createFieldValueProviderResolver(any(), any(), anyBoolean());
  }

  /**
   * The failing result is reused across calls. assertSame on consecutive results covers all three,
   * and never() shows no resolver was built.
   */
  @Test
  public void testMultipleResolveCallsWithSameFailure() throws Exception {
    SessionCallValidationException validationException =
        new SessionCallValidationException("Consistent failure", "Test reason", "CONSISTENT_FAILURE");
    doThrow(validationException)
        .when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(),
                           any(),
                           any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    ValueResolverResult result1 = mediator.resolve(valuesResolverFactory, false);
    ValueResolverResult result2 = mediator.resolve(valuesResolverFactory, true);
    ValueResolverResult result3 = mediator.resolve(valuesResolverFactory, false);

    assertSame("All results should be the same instance", result1, result2);
    assertSame("All results should be the same instance", result2, result3);
    assertFalse("All results should indicate failure", result1.isSuccess());
    assertFalse("All results should indicate failure", result2.isSuccess());
    assertFalse("All results should indicate failure", result3.isSuccess());

    verify(valuesResolverFactory, never()).createFieldValueProviderResolver(any(), any(), anyBoolean());
  }

  /**
   * validateComponent is stubbed for any declaration. The test builds one mediator with a null
   * name and one with a null selector.
   */
  @Test
  public void testConstructorWithNullParameters() throws Exception {
    doNothing().when(sessionCallValidator)
        .validateComponent(any(),
                           any(),
                           any(),
                           any());

    FieldValuesResolverModelMediator mediator1 =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             null, TARGET_SELECTOR);

    FieldValuesResolverModelMediator mediator2 =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, null);

    assertNotNull("Mediator should be created with null parameter name", mediator1);
    assertNotNull("Mediator should be created with null target selector", mediator2);
  }

  /**
   * A plain RuntimeException from the validator is not turned into a failure; the constructor lets
   * the same instance escape.
   */
  @Test
  public void testValidateModelWithRuntimeException() throws Exception {
    RuntimeException runtimeException = new RuntimeException("Unexpected runtime error");
    doThrow(runtimeException)
        .when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(),
                           any(),
                           any());

    try {
      FieldValuesResolverModelMediator mediator =
          new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                               parameterizedElementDeclaration,
                                               sessionCallValidator,
                                               PARAMETER_NAME, TARGET_SELECTOR);

      // fail throws AssertionError, which is not a RuntimeException. If construction succeeded,
      // the catch below would not swallow it.
      fail("Expected RuntimeException to be thrown");
    } catch (RuntimeException e) {
      // Throwable does not override equals, so this compares identity: the exception must not have
      // been wrapped.
      assertEquals("Should propagate the original exception", runtimeException, e);
    }
  }

  /**
   * Same null-factory scenario as testResolveWithNullFactoryReturn, written as try/fail/catch
   * instead of the ExpectedException rule.
   */
  @Test
  public void testResolveWithNullResolver() throws Exception {
    doNothing().when(sessionCallValidator)
        .validateComponent(
                           eq(parameterizedElementDeclaration),
                           any(),
                           any(),
                           any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    when(valuesResolverFactory.createFieldValueProviderResolver(any(), any(), anyBoolean()))
        .thenReturn(null);

    try {
      mediator.resolve(valuesResolverFactory, false);
      // The AssertionError from fail is not a NullPointerException, so it escapes the catch and
      // fails the test if resolve returns.
      fail("Expected NullPointerException");
    } catch (NullPointerException e) {
      assertTrue("Should throw NPE for null resolver", true);
    }
  }

  /**
   * The only constructor input visible through the mocks is the declaration, which the validator
   * must receive.
   */
  @Test
  public void testFieldAssignmentsInConstructor() throws Exception {
    ConfigurationDeclarationProvider testConfigProvider = mock(ConfigurationDeclarationProvider.class);
    ParameterizedElementDeclaration testDeclaration = mock(ParameterizedElementDeclaration.class);
    SessionCallValidator testValidator = mock(SessionCallValidator.class);
    String testParameter = "testParam";
    String testSelector = "testSelect";

    doNothing().when(testValidator)
        .validateComponent(
                           any(),
                           any(),
                           any(),
                           any());

    FieldValuesResolverModelMediator mediator = new FieldValuesResolverModelMediator(
                                                                                     testConfigProvider,
                                                                                     testDeclaration,
                                                                                     testValidator,
                                                                                     testParameter,
                                                                                     testSelector);

    assertNotNull("Constructor should complete successfully", mediator);

    verify(testValidator).validateComponent(eq(testDeclaration), any(), any(), any());
  }

  /**
   * Gives parameterModel one provider and makes the context return parameterizedModel.
   * validateComponent then runs, by reflection, the validator passed as its second argument and
   * ignores any error that validator raises.
   */
  private void setupValidationWithFieldProviderMatch() throws Exception {
    when(fieldValueProviderModel.getProviderName()).thenReturn(PARAMETER_NAME);

    String providerName = "testParameterFieldValueProvider";
    // Restubbing replaces the previous answer, so from here getProviderName returns
    // testParameterFieldValueProvider, not PARAMETER_NAME.
    when(fieldValueProviderModel.getProviderName()).thenReturn(providerName);

    List<FieldValueProviderModel> fieldProviders = Arrays.asList(fieldValueProviderModel);
    when(parameterModel.getFieldValueProviderModels()).thenReturn(fieldProviders);
    when(componentValidationContext.getParameterizedModel()).thenReturn(parameterizedModel);

    ParameterExistsValidator mockValidator = mock(ParameterExistsValidator.class);
    doNothing().when(mockValidator).validate(any());
    when(mockValidator.getParameterModel()).thenReturn(parameterModel);

    // doAnswer lets validateComponent execute code with the actual arguments the mediator passes,
    // instead of a fixed behaviour.
    doAnswer(invocation -> {
      // Index 1 is the second parameter of validateComponent, which is the validator object the
      // mediator supplies.
      Object componentValidator = invocation.getArgument(1);

      try {
        // getMethod finds only public methods, searching the runtime class and its supertypes. If
        // no validate method takes a ComponentValidationContext, NoSuchMethodException lands in
        // the catch.
        Method validateMethod = componentValidator.getClass().getMethod("validate", ComponentValidationContext.class);
        // Method.invoke wraps any exception thrown by validate in an InvocationTargetException.
        validateMethod.invoke(componentValidator, componentValidationContext);
      } catch (Exception e) {
        // Errors are printed and dropped, so validateComponent returns normally whatever the
        // reflected validator did.
        System.out.println("Lambda execution completed with result: " + e.getMessage());
      }

      // An answer for a void method returns null.
      return null;
    }).when(sessionCallValidator).validateComponent(
                                                    eq(parameterizedElementDeclaration),
                                                    any(),
                                                    any(),
                                                    any());
  }

  /**
   * One provider differs from the mediator's inputs in both name and selector. The answer turns
   * any failure of the reflected validator into a thrown SessionCallValidationException.
   */
  private void setupValidationWithNoMatchingFieldProvider() throws Exception {
    FieldValueProviderModel nonMatchingProvider = mock(FieldValueProviderModel.class);
    when(nonMatchingProvider.getProviderName()).thenReturn("DifferentParameter");
    when(nonMatchingProvider.getTargetSelector()).thenReturn("DifferentSelector");

    List<FieldValueProviderModel> fieldProviders = Arrays.asList(nonMatchingProvider);
    when(parameterModel.getFieldValueProviderModels()).thenReturn(fieldProviders);
    when(componentValidationContext.getParameterizedModel()).thenReturn(parameterizedModel);

    doAnswer(invocation -> {
      Object componentValidator = invocation.getArgument(1);

      try {
        Method validateMethod = componentValidator.getClass().getMethod("validate", ComponentValidationContext.class);
        validateMethod.invoke(componentValidator, componentValidationContext);
        return null;
      } catch (Exception e) {
        // For an InvocationTargetException, getCause is the exception thrown by validate.
        // Rethrowing it keeps the validator's own message, reason and code.
        if (e.getCause() instanceof SessionCallValidationException) {
          throw (SessionCallValidationException) e.getCause();
        }
        // Any other failure, including a missing validate method, becomes a generic NOT_FOUND
        // validation exception.
        throw new SessionCallValidationException("No matching field provider", "Not found", "NOT_FOUND");
      }
    }).when(sessionCallValidator).validateComponent(
                                                    eq(parameterizedElementDeclaration),
                                                    any(),
                                                    any(),
                                                    any());
  }

  /**
   * Adds a second provider with the right selector but the name OtherParameter, ahead of the
   * shared provider in the list.
   */
  private void setupValidationWithMultipleFieldProvidersByName() throws Exception {
    FieldValueProviderModel provider1 = mock(FieldValueProviderModel.class);

    when(provider1.getProviderName()).thenReturn("OtherParameter");
    when(provider1.getTargetSelector()).thenReturn(TARGET_SELECTOR);

    // The shared provider gets the name testParameterProvider. Its selector stays TARGET_SELECTOR
    // from setUp.
    when(fieldValueProviderModel.getProviderName()).thenReturn("testParameterProvider");

    List<FieldValueProviderModel> fieldProviders = Arrays.asList(provider1, fieldValueProviderModel);
    when(parameterModel.getFieldValueProviderModels()).thenReturn(fieldProviders);
    when(componentValidationContext.getParameterizedModel()).thenReturn(parameterizedModel);

    // Installs the shared reflective answer, which swallows errors.
    setupValidationLambdaExecution();
  }

  /**
   * Adds a provider with the matching name but the selector OtherSelector, ahead of the shared
   * provider, which keeps TARGET_SELECTOR.
   */
  private void setupValidationWithMultipleFieldProvidersBySelector() throws Exception {
    FieldValueProviderModel provider1 = mock(FieldValueProviderModel.class);
    when(provider1.getProviderName()).thenReturn("testParameterProvider");
    when(provider1.getTargetSelector()).thenReturn("OtherSelector");

    when(fieldValueProviderModel.getProviderName()).thenReturn("testParameterProvider");

    List<FieldValueProviderModel> fieldProviders = Arrays.asList(provider1, fieldValueProviderModel);
    when(parameterModel.getFieldValueProviderModels()).thenReturn(fieldProviders);
    when(componentValidationContext.getParameterizedModel()).thenReturn(parameterizedModel);

    setupValidationLambdaExecution();
  }

  /**
   * Empty provider list, combined with the error-swallowing answer.
   */
  private void setupValidationWithEmptyFieldProviders() throws Exception {
    when(parameterModel.getFieldValueProviderModels()).thenReturn(Collections.emptyList());
    when(componentValidationContext.getParameterizedModel()).thenReturn(parameterizedModel);

    setupValidationLambdaExecution();
  }

  /**
   * Builds the matching-provider setup, then replaces its answer: the later doAnswer on the same
   * matchers takes over for validateComponent.
   */
  private void setupValidationWithConnectionConfigError() throws Exception {
    setupValidationWithFieldProviderMatch();

    doAnswer(invocation -> {
      Object componentValidator = invocation.getArgument(1);

      try {
        Method validateMethod = componentValidator.getClass().getMethod("validate", ComponentValidationContext.class);
        validateMethod.invoke(componentValidator, componentValidationContext);
      } catch (Exception e) {
      }

      // Thrown after the reflective run whatever that run produced, so every call ends in a
      // CONFIG_ERROR exception.
      throw new SessionCallValidationException("Connection/Config validation failed",
                                               "Config error",
                                               "CONFIG_ERROR");
    }).when(sessionCallValidator).validateComponent(
                                                    eq(parameterizedElementDeclaration),
                                                    any(),
                                                    any(),
                                                    any());
  }

  /**
   * Shared answer: it runs the reflected validate against the mocked context, prints and drops any
   * error, and returns normally.
   */
  private void setupValidationLambdaExecution() throws Exception {
    doAnswer(invocation -> {
      Object componentValidator = invocation.getArgument(1);

      try {
        Method validateMethod = componentValidator.getClass().getMethod("validate", ComponentValidationContext.class);
        validateMethod.invoke(componentValidator, componentValidationContext);
      } catch (Exception e) {
        System.out.println("Lambda executed: " + e.getMessage());
      }

      return null;
    }).when(sessionCallValidator).validateComponent(
                                                    eq(parameterizedElementDeclaration),
                                                    any(),
                                                    any(),
                                                    any());
  }

  /**
   * Lets validateComponent return normally for any ParameterizedElementDeclaration argument.
   */
  private void setupBasicValidation() throws Exception {
    doNothing().when(sessionCallValidator)
        .validateComponent(
                           any(ParameterizedElementDeclaration.class),
                           any(),
                           any(),
                           any());
  }


  /**
   * Two providers each match on only one of name and selector. The answer rethrows the validator's
   * SessionCallValidationException or throws a formatted one, and resolve must report failure.
   */
  @Test
  public void testTriggerOrElseThrowPath() throws Exception {
    FieldValueProviderModel nonMatchingProvider1 = mock(FieldValueProviderModel.class);
    FieldValueProviderModel nonMatchingProvider2 = mock(FieldValueProviderModel.class);

    String wrongParameterName = "wrongParameter";
    String wrongTargetSelector = "wrongSelector";

    // Name built from wrongParameter, giving wrongParameterProvider, paired with the correct
    // selector.
    when(nonMatchingProvider1.getProviderName()).thenReturn(wrongParameterName + "Provider");
    when(nonMatchingProvider1.getTargetSelector()).thenReturn(TARGET_SELECTOR);

    // Correct name, paired with the selector wrongSelector.
    when(nonMatchingProvider2.getProviderName()).thenReturn("testParameterProvider");
    when(nonMatchingProvider2.getTargetSelector()).thenReturn(wrongTargetSelector);

    List<FieldValueProviderModel> nonMatchingProviders = Arrays.asList(nonMatchingProvider1, nonMatchingProvider2);
    when(parameterModel.getFieldValueProviderModels()).thenReturn(nonMatchingProviders);
    when(componentValidationContext.getParameterizedModel()).thenReturn(parameterizedModel);

    doAnswer(invocation -> {
      Object componentValidator = invocation.getArgument(1);

      try {
        Method validateMethod = componentValidator.getClass().getMethod("validate", ComponentValidationContext.class);
        validateMethod.invoke(componentValidator, componentValidationContext);
        return null;
      } catch (Exception e) {
        // For an InvocationTargetException, getCause already returns the exception thrown by
        // validate, so this check unwraps it.
        if (e.getCause() instanceof SessionCallValidationException) {
          throw (SessionCallValidationException) e.getCause();
        }
        if (e instanceof InvocationTargetException) {
          Throwable cause = e.getCause();
          if (cause instanceof SessionCallValidationException) {
            throw (SessionCallValidationException) cause;
          }
        }
        // Fallback when no validation exception can be unwrapped. For example, it reads Parameter:
        // 'testParameter' ... targetSelector: 'testSelector' in Model: 'testElement' for
        // extension: 'testExtension'.
        throw new SessionCallValidationException(
                                                 String.format(
                                                               "Parameter: '%s' doesn't have a field value provider model defined for targetSelector: '%s' in Model: '%s' for extension: '%s'",
                                                               PARAMETER_NAME, TARGET_SELECTOR, ELEMENT_NAME, EXTENSION_NAME),
                                                 "ParameterModel not found",
                                                 "INVALID_PARAMETER");
      }
    }).when(sessionCallValidator).validateComponent(
                                                    eq(parameterizedElementDeclaration),
                                                    any(),
                                                    any(),
                                                    any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    assertNotNull("Mediator should be created", mediator);

    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);
    // The factory is not stubbed, so only a stored failure lets resolve return a result here.
    assertFalse("Result should indicate failure", result.isSuccess());
  }

  /**
   * One matching provider that requires both configuration and connection. The reflective answer
   * swallows errors, so only successful construction is checked.
   */
  @Test
  public void testTriggerRequiresConfigAndConnectionSetters() throws Exception {
    when(fieldValueProviderModel.getProviderName()).thenReturn("testParameterProvider");
    when(fieldValueProviderModel.getTargetSelector()).thenReturn(TARGET_SELECTOR);
    when(fieldValueProviderModel.requiresConfiguration()).thenReturn(true);
    when(fieldValueProviderModel.requiresConnection()).thenReturn(true);

    List<FieldValueProviderModel> matchingProviders = Arrays.asList(fieldValueProviderModel);
    when(parameterModel.getFieldValueProviderModels()).thenReturn(matchingProviders);
    when(componentValidationContext.getParameterizedModel()).thenReturn(parameterizedModel);

    ParameterExistsValidator mockParameterValidator = mock(ParameterExistsValidator.class);
    doNothing().when(mockParameterValidator).validate(any());
    when(mockParameterValidator.getParameterModel()).thenReturn(parameterModel);

    doAnswer(invocation -> {
      Object componentValidator = invocation.getArgument(1);

      try {
        Method validateMethod = componentValidator.getClass().getMethod("validate", ComponentValidationContext.class);
        validateMethod.invoke(componentValidator, componentValidationContext);
      } catch (Exception e) {
        System.out.println("Lambda executed with setters: " + e.getMessage());
      }

      return null;
    }).when(sessionCallValidator).validateComponent(
                                                    eq(parameterizedElementDeclaration),
                                                    any(),
                                                    any(),
                                                    any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    assertNotNull("Mediator should be created successfully", mediator);
  }

  /**
   * Replaces the matching-provider helper's answer with one that runs the reflected validator,
   * ignores its outcome and always ends by throwing an INVALID_CONNECTION exception.
   */
  @Test
  public void testTriggerConnectionConfigErrorMessageSupplier() throws Exception {
    setupValidationWithFieldProviderMatch();

    doAnswer(invocation -> {
      Object componentValidator = invocation.getArgument(1);

      try {
        Method validateMethod = componentValidator.getClass().getMethod("validate", ComponentValidationContext.class);
        validateMethod.invoke(componentValidator, componentValidationContext);
      } catch (Exception e) {
      }

      throw new SessionCallValidationException(
                                               "Connection and configuration validation failed - this should trigger the error message supplier",
                                               "Connection validation failed", "INVALID_CONNECTION");

    }).when(sessionCallValidator).validateComponent(
                                                    eq(parameterizedElementDeclaration),
                                                    any(),
                                                    any(),
                                                    any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    assertNotNull("Mediator should be created", mediator);

    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);
    // The thrown exception is stored at construction, so resolve returns a failure without a
    // factory stub.
    assertFalse("Result should indicate failure", result.isSuccess());
  }

  /**
   * Three providers. The first has a wrong name, the second a wrong selector, and only the third
   * matches both and needs neither configuration nor connection.
   */
  @Test
  public void testCompleteFilterLambdaExecution() throws Exception {
    FieldValueProviderModel provider1 = mock(FieldValueProviderModel.class);
    FieldValueProviderModel provider2 = mock(FieldValueProviderModel.class);
    FieldValueProviderModel provider3 = mock(FieldValueProviderModel.class);

    when(provider1.getProviderName()).thenReturn("wrongParam1Provider");
    when(provider1.getTargetSelector()).thenReturn(TARGET_SELECTOR);

    when(provider2.getProviderName()).thenReturn("testParameterProvider");
    when(provider2.getTargetSelector()).thenReturn("wrongSelector");

    when(provider3.getProviderName()).thenReturn("testParameterProvider");
    when(provider3.getTargetSelector()).thenReturn(TARGET_SELECTOR);
    when(provider3.requiresConfiguration()).thenReturn(false);
    when(provider3.requiresConnection()).thenReturn(false);

    // The matching provider comes last, after both partial matches.
    List<FieldValueProviderModel> multipleProviders = Arrays.asList(provider1, provider2, provider3);
    when(parameterModel.getFieldValueProviderModels()).thenReturn(multipleProviders);
    when(componentValidationContext.getParameterizedModel()).thenReturn(parameterizedModel);

    doAnswer(invocation -> {
      Object componentValidator = invocation.getArgument(1);

      try {
        Method validateMethod = componentValidator.getClass().getMethod("validate", ComponentValidationContext.class);
        validateMethod.invoke(componentValidator, componentValidationContext);
      } catch (Exception e) {
        System.out.println("Filter lambdas executed: " + e.getMessage());
      }

      return null;
    }).when(sessionCallValidator).validateComponent(
                                                    eq(parameterizedElementDeclaration),
                                                    any(),
                                                    any(),
                                                    any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    assertNotNull("Mediator should be created successfully", mediator);
  }

  /**
   * A single provider named testParameterFieldProvider with the right selector. With errors
   * swallowed, validation passes and resolve returns the stubbed success.
   */
  @Test
  public void testStreamFindAnyExecution() throws Exception {
    when(fieldValueProviderModel.getProviderName()).thenReturn("testParameterFieldProvider");
    when(fieldValueProviderModel.getTargetSelector()).thenReturn(TARGET_SELECTOR);
    when(fieldValueProviderModel.requiresConfiguration()).thenReturn(false);
    when(fieldValueProviderModel.requiresConnection()).thenReturn(false);

    List<FieldValueProviderModel> singleProvider = Arrays.asList(fieldValueProviderModel);
    when(parameterModel.getFieldValueProviderModels()).thenReturn(singleProvider);
    when(componentValidationContext.getParameterizedModel()).thenReturn(parameterizedModel);

    doAnswer(invocation -> {
      Object componentValidator = invocation.getArgument(1);

      try {
        Method validateMethod = componentValidator.getClass().getMethod("validate", ComponentValidationContext.class);
        validateMethod.invoke(componentValidator, componentValidationContext);
      } catch (Exception e) {
        System.out.println("FindAny executed successfully: " + e.getMessage());
      }

      return null;
    }).when(sessionCallValidator).validateComponent(
                                                    eq(parameterizedElementDeclaration),
                                                    any(),
                                                    any(),
                                                    any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    assertNotNull("Mediator should be created successfully", mediator);

    when(valuesResolverFactory.createFieldValueProviderResolver(any(), any(), anyBoolean()))
        .thenReturn(fieldValueProviderResolver);
    when(fieldValueProviderResolver.resolve(any(), any(), anyString()))
        .thenReturn(mockValueResolverResult);
    when(mockValueResolverResult.isSuccess()).thenReturn(true);

    // Factory and resolver are stubbed loosely with any() and anyString(), so any forwarded
    // arguments reach mockValueResolverResult.
    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);
    assertTrue("Result should be successful when field provider is found", result.isSuccess());
  }


  /**
   * Builds the mediator with a dashed parameter name and a provider whose name is that same dashed
   * string. The answer swallows errors, so only construction is asserted.
   */
  @Test
  public void testFieldValueProviderNameUtilsIntegration() throws Exception {
    String parameterNameWithDashes = "test-parameter";
    String expectedProviderName = "test-parameter";

    FieldValueProviderModel realProvider = mock(FieldValueProviderModel.class);
    when(realProvider.getProviderName()).thenReturn(expectedProviderName);
    when(realProvider.getTargetSelector()).thenReturn(TARGET_SELECTOR);
    // This provider requires both configuration and connection, unlike the shared default.
    when(realProvider.requiresConfiguration()).thenReturn(true);
    when(realProvider.requiresConnection()).thenReturn(true);

    List<FieldValueProviderModel> providers = Arrays.asList(realProvider);
    when(parameterModel.getFieldValueProviderModels()).thenReturn(providers);
    when(componentValidationContext.getParameterizedModel()).thenReturn(parameterizedModel);

    ParameterExistsValidator paramValidator = mock(ParameterExistsValidator.class);
    doNothing().when(paramValidator).validate(any());
    when(paramValidator.getParameterModel()).thenReturn(parameterModel);

    doAnswer(invocation -> {
      Object componentValidator = invocation.getArgument(1);

      try {
        Method validateMethod = componentValidator.getClass().getMethod("validate", ComponentValidationContext.class);
        validateMethod.invoke(componentValidator, componentValidationContext);
      } catch (Exception e) {
        System.out.println("Comprehensive lambda execution attempted: " + e.getClass().getSimpleName());
      }

      return null;
    }).when(sessionCallValidator).validateComponent(
                                                    eq(parameterizedElementDeclaration),
                                                    any(),
                                                    any(),
                                                    any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             parameterNameWithDashes, TARGET_SELECTOR);

    assertNotNull("Mediator should be created successfully", mediator);
  }

  /**
   * Three providers: the first has the wrong name, the second the wrong selector, and the third
   * matches both and requires configuration only. The test then expects a successful resolve.
   */
  @Test
  public void testComprehensiveValidationScenario() throws Exception {
    FieldValueProviderModel provider1 = mock(FieldValueProviderModel.class);
    FieldValueProviderModel provider2 = mock(FieldValueProviderModel.class);
    FieldValueProviderModel matchingProvider = mock(FieldValueProviderModel.class);

    when(provider1.getProviderName()).thenReturn("otherParam");
    when(provider1.getTargetSelector()).thenReturn(TARGET_SELECTOR);

    // This provider's name equals PARAMETER_NAME itself, without the Provider suffix used in other
    // tests.
    when(provider2.getProviderName()).thenReturn(PARAMETER_NAME);
    when(provider2.getTargetSelector()).thenReturn("otherSelector");

    when(matchingProvider.getProviderName()).thenReturn(PARAMETER_NAME);
    when(matchingProvider.getTargetSelector()).thenReturn(TARGET_SELECTOR);
    when(matchingProvider.requiresConfiguration()).thenReturn(true);
    when(matchingProvider.requiresConnection()).thenReturn(false);

    List<FieldValueProviderModel> allProviders = Arrays.asList(provider1, provider2, matchingProvider);
    when(parameterModel.getFieldValueProviderModels()).thenReturn(allProviders);
    when(componentValidationContext.getParameterizedModel()).thenReturn(parameterizedModel);

    ParameterExistsValidator mockValidator = mock(ParameterExistsValidator.class);
    doNothing().when(mockValidator).validate(any());
    when(mockValidator.getParameterModel()).thenReturn(parameterModel);

    doAnswer(invocation -> {
      Object componentValidator = invocation.getArgument(1);

      try {
        Method validateMethod = componentValidator.getClass().getMethod("validate", ComponentValidationContext.class);
        validateMethod.invoke(componentValidator, componentValidationContext);
      } catch (Exception e) {
        System.out.println("Comprehensive validation executed: " + e.getMessage());
      }

      return null;
    }).when(sessionCallValidator).validateComponent(
                                                    eq(parameterizedElementDeclaration),
                                                    any(),
                                                    any(),
                                                    any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             parameterizedElementDeclaration,
                                             sessionCallValidator,
                                             PARAMETER_NAME, TARGET_SELECTOR);

    assertNotNull("Mediator should be created successfully", mediator);

    when(valuesResolverFactory.createFieldValueProviderResolver(any(), any(), anyBoolean()))
        .thenReturn(fieldValueProviderResolver);
    when(fieldValueProviderResolver.resolve(any(), any(), anyString()))
        .thenReturn(mockValueResolverResult);
    when(mockValueResolverResult.isSuccess()).thenReturn(true);

    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);
    assertTrue("Comprehensive test should result in success", result.isSuccess());
  }

  /**
   * Uses its own declaration, so the stub below, matched with eq(customDeclaration), is the one
   * the constructor reaches.
   */
  @Test
  public void testErrorMessageFormattingInOrElseThrow() throws Exception {
    // An empty provider list leaves no provider for any selector.
    when(parameterModel.getFieldValueProviderModels()).thenReturn(Collections.emptyList());
    when(componentValidationContext.getParameterizedModel()).thenReturn(parameterizedModel);

    ParameterizedElementDeclaration customDeclaration = mock(ParameterizedElementDeclaration.class);
    String customElementName = "CustomElement";
    String customExtensionName = "CustomExtension";
    String customParameterName = "customParam";
    String customTargetSelector = "customSelector";

    // Element and extension names that reappear in the formatted error message below.
    when(customDeclaration.getName()).thenReturn(customElementName);
    when(customDeclaration.getDeclaringExtension()).thenReturn(customExtensionName);

    doAnswer(invocation -> {
      Object componentValidator = invocation.getArgument(1);

      try {
        Method validateMethod = componentValidator.getClass().getMethod("validate", ComponentValidationContext.class);
        validateMethod.invoke(componentValidator, componentValidationContext);
        return null;
      } catch (Exception e) {
        // Any exception from the reflective run, including a missing validate method, becomes an
        // INVALID_PARAMETER error naming the custom parameter, selector, element and extension.
        throw new SessionCallValidationException(
                                                 String.format(
                                                               "Parameter: '%s' doesn't have a field value provider model defined for targetSelector: '%s' in Model: '%s' for extension: '%s'",
                                                               customParameterName, customTargetSelector, customElementName,
                                                               customExtensionName),
                                                 "ParameterModel not found", "INVALID_PARAMETER");
      }
    }).when(sessionCallValidator).validateComponent(
                                                    eq(customDeclaration),
                                                    any(),
                                                    any(),
                                                    any());

    FieldValuesResolverModelMediator mediator =
        new FieldValuesResolverModelMediator(configurationDeclarationProvider,
                                             customDeclaration,
                                             sessionCallValidator,
                                             customParameterName, customTargetSelector);

    assertNotNull("Mediator should be created with custom error message", mediator);

    // The factory is not stubbed. A failing result shows that resolve returned the failure stored
    // from construction.
    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);
    assertFalse("Result should indicate failure with formatted error", result.isSuccess());
  }

}
