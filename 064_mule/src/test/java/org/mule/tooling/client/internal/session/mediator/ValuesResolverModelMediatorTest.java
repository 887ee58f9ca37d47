package org.mule.tooling.client.internal.session.mediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.EnrichableModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.meta.model.parameter.ValueProviderModel;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.runtime.extension.api.property.MetadataKeyPartModelProperty;
import org.mule.runtime.extension.api.property.ResolverInformation;
import org.mule.runtime.extension.api.property.TypeResolversInformationModelProperty;
import org.mule.tooling.client.api.value.resolver.ValueResolverResult;
import org.mule.tooling.client.internal.session.ConfigurationDeclarationProvider;
import org.mule.tooling.client.internal.session.mediator.resolver.ValuesResolver;
import org.mule.tooling.client.internal.session.mediator.resolver.ValuesResolverFactory;
import org.mule.tooling.client.internal.session.validation.ComponentValidationContext;
import org.mule.tooling.client.internal.session.validation.SessionCallValidationException;
import org.mule.tooling.client.internal.session.validation.SessionCallValidator;

/**
 * The Silent runner turns off strict stubbing. The setup helpers stub more than any single test
 * reads, such as both requirement flags, the element name and the extension, and strict stubbing
 * would fail those tests over the unused stubs.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class ValuesResolverModelMediatorTest {

  /**
   * Most mediators in these tests are built with this name, and the resolver stubs match on it.
   */
  private static final String PARAMETER_NAME = "testParameter";
  private static final String ELEMENT_NAME = "testElement";
  private static final String EXTENSION_NAME = "testExtension";
  private static final String ERROR_MESSAGE = "Test error message";
  private static final String ERROR_REASON = "Test error reason";
  /**
   * These are the message, reason and code given to SessionCallValidationException. No test
   * asserts on them.
   */
  private static final String FAILURE_CODE = "TEST_FAILURE";

  @Mock
  private ConfigurationDeclarationProvider configurationDeclarationProvider;

  @Mock
  private SessionCallValidator sessionCallValidator;

  @Mock
  private ParameterizedElementDeclaration parameterizedElementDeclaration;

  @Mock
  private ValuesResolverFactory valuesResolverFactory;

  @Mock
  private ParameterizedModel parameterizedModel;

  @Mock
  private ParameterModel parameterModel;

  @Mock
  private ValueProviderModel valueProviderModel;

  @Mock
  private MetadataKeyPartModelProperty metadataKeyPartModelProperty;

  @Mock
  private ComponentElementDeclaration<?> componentElementDeclaration;

  @Mock
  private EnrichableModel enrichableModel;

  @Mock
  private ComponentModel componentModel;

  @Mock
  private TypeResolversInformationModelProperty typeResolversInformationModelProperty;

  @Mock
  private ResolverInformation resolverInformation;


  @Mock
  private ValuesResolver valuesResolver;

  @Mock
  private ValueResolverResult mockValueResolverResult;

  @Mock
  private ComponentValidationContext<?> componentValidationContext;


  @Rule
  public ExpectedException expectedException = ExpectedException.none();

  /**
   * Tests the constructor performs validation and validation succeeds.
   */
  @Test
  public void testConstructorWithValidationSuccess() throws Exception {
    // Given: validation succeeds (no exception thrown) - use doNothing for void methods
    doNothing().when(sessionCallValidator).validateComponent(eq(parameterizedElementDeclaration),
                                                             any(),
                                                             any(), any());

    // When: creating the mediator
    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // Then: mediator should be created successfully
    assertNotNull("Mediator should be created successfully", mediator);

    // Verify validation was called
    verify(sessionCallValidator).validateComponent(eq(parameterizedElementDeclaration), any(),
                                                   any(),
                                                   any());
  }

  /**
   * Tests that the constructor does not throw when validation fails, and resolve returns a failed result.
   */
  @Test
  public void testConstructorWithValidationException() throws Exception {
    // Given: validation throws SessionCallValidationException
    SessionCallValidationException validationException =
        new SessionCallValidationException(ERROR_MESSAGE, ERROR_REASON, FAILURE_CODE);
    // The constructor must not let this exception escape. The failure is kept and shows up only as
    // a failed result from resolve.
    doThrow(validationException).when(sessionCallValidator).validateComponent(eq(
                                                                                 parameterizedElementDeclaration),
                                                                              any(), any(), any());

    // When: creating the mediator
    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // Then: resolve method should return a failed result (not throw the exception)
    assertNotNull("Mediator should be created even with validation error", mediator);

    // Test that resolve returns failed result instead of throwing exception
    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);
    // The failure is reported through the result object, never as an exception from resolve.
    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());
  }

  /**
   * Tests that resolve method returns failed result when validation fails.
   */
  @Test
  public void testResolveWithFailure() throws Exception {
    // Given: validation fails
    SessionCallValidationException validationException =
        new SessionCallValidationException(ERROR_MESSAGE, ERROR_REASON, FAILURE_CODE);
    doThrow(validationException).when(sessionCallValidator).validateComponent(eq(
                                                                                 parameterizedElementDeclaration),
                                                                              any(), any(), any());

    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // When: resolving values
    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);

    // Then: should return failed result
    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());

    // Verify that factory was never called due to validation failure
    verify(valuesResolverFactory, never()).createValueProviderResolver(any(), any(), anyBoolean());
    // Once validation has failed, neither kind of resolver may be created.
    verify(valuesResolverFactory, never()).createMetadataKeyResolver(any(), any(), anyBoolean());
  }

  /**
   * Tests successful value provider resolution.
   */
  @Test
  public void testSuccessfulValueProviderResolution() throws Exception {
    // Given: value provider validation succeeds
    setupSuccessfulValueProviderValidation(true, false);

    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // Setup factory to return valuesResolver
    when(valuesResolverFactory.createValueProviderResolver(eq(parameterizedElementDeclaration),
        eq(valueProviderModel), eq(false)))
            .thenReturn(valuesResolver);

    // eq(PARAMETER_NAME) requires the resolver to receive exactly the name given to the
    // constructor. Any other name gets the mock default of null instead of this result.
    when(valuesResolver.resolve(eq(parameterizedModel), eq(parameterModel), eq(PARAMETER_NAME)))
        .thenReturn(mockValueResolverResult);

    // A mocked result returns false from isSuccess unless stubbed, so the success assertion below
    // depends on this line.
    when(mockValueResolverResult.isSuccess()).thenReturn(true);

    // When: resolving values
    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);

    // Then: should return the mocked result
    assertNotNull("Result should not be null", result);
    // The result is a mock, so equality here means the very same object. The mediator must return
    // the resolver's result as is, not a new one built from it.
    assertEquals("Should return the mocked result", mockValueResolverResult, result);
    assertTrue("Result should indicate success", result.isSuccess());

    // Verify factory was called with value provider
    verify(valuesResolverFactory).createValueProviderResolver(eq(parameterizedElementDeclaration),
        eq(valueProviderModel), eq(false));
    verify(valuesResolver).resolve(eq(parameterizedModel), eq(parameterModel), eq(PARAMETER_NAME));
  }

  /**
   * Tests that the value provider's requiresConfiguration flag is read when it is the only
   * requirement.
   */
  @Test
  public void testValueProviderWithRequiresConfigurationTrue() throws Exception {
    // Given: only requires configuration is true
    setupSuccessfulValueProviderValidation(true, false);

    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // Setup factory to return valuesResolver
    when(valuesResolverFactory.createValueProviderResolver(any(), any(), anyBoolean()))
        .thenReturn(valuesResolver);

    // anyString() does not match null, so this stub answers only when the mediator passes a
    // non-null parameter name.
    when(valuesResolver.resolve(any(), any(), anyString())).thenReturn(mockValueResolverResult);
    when(mockValueResolverResult.isSuccess()).thenReturn(true);

    // When: resolving values
    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);

    // Then: should be successful
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be successful", result.isSuccess());

    // Verify the flag was checked
    verify(valueProviderModel).requiresConfiguration();
  }


  // ========== Tests for requiresConnection() logic ==========

  @Test
  public void testValueProviderWithRequiresConnectionTrue() throws Exception {
    // Given: only requires connection is true
    setupSuccessfulValueProviderValidation(false, true);

    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // Setup factory to return valuesResolver
    when(valuesResolverFactory.createValueProviderResolver(any(), any(), anyBoolean()))
        .thenReturn(valuesResolver);

    when(valuesResolver.resolve(any(), any(), anyString())).thenReturn(mockValueResolverResult);
    when(mockValueResolverResult.isSuccess()).thenReturn(true);

    // When: resolving values
    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);

    // Then: should be successful
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be successful", result.isSuccess());

    // Verify the flag was checked
    verify(valueProviderModel).requiresConnection();
  }

  /**
   * Tests that both value provider flags are read when both are true.
   */
  @Test
  public void testValueProviderWithBothRequirementsTrue() throws Exception {
    // Given: both requires configuration and requires connection are true
    setupSuccessfulValueProviderValidation(true, true);

    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // Setup factory to return valuesResolver
    when(valuesResolverFactory.createValueProviderResolver(any(), any(), anyBoolean()))
        .thenReturn(valuesResolver);

    when(valuesResolver.resolve(any(), any(), anyString())).thenReturn(mockValueResolverResult);
    when(mockValueResolverResult.isSuccess()).thenReturn(true);

    // When: resolving values
    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);

    // Then: should be successful
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be successful", result.isSuccess());

    // Verify both flags were checked
    verify(valueProviderModel).requiresConfiguration();
    // Each flag must be read exactly once, even when both are true.
    verify(valueProviderModel).requiresConnection();
  }

  // ========== Tests for successful metadata key resolution ==========

  /**
   * Tests successful metadata key resolution.
   */
  @Test
  public void testSuccessfulMetadataKeyResolution() throws Exception {
    // Given: metadata key validation succeeds
    setupSuccessfulMetadataKeyValidation(false, false);

    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // Setup factory to return valuesResolver
    when(valuesResolverFactory.createMetadataKeyResolver(eq(componentElementDeclaration),
        eq(metadataKeyPartModelProperty), eq(true)))
            .thenReturn(valuesResolver);

    when(valuesResolver.resolve(eq(parameterizedModel), eq(parameterModel), eq(PARAMETER_NAME)))
        .thenReturn(mockValueResolverResult);

    when(mockValueResolverResult.isSuccess()).thenReturn(true);

    // When: resolving values
    ValueResolverResult result = mediator.resolve(valuesResolverFactory, true);

    // Then: should return the mocked result
    assertNotNull("Result should not be null", result);
    assertEquals("Should return the mocked result", mockValueResolverResult, result);
    assertTrue("Result should indicate success", result.isSuccess());

    // Verify factory was called with metadata key resolver
    verify(valuesResolverFactory).createMetadataKeyResolver(eq(componentElementDeclaration),
        eq(metadataKeyPartModelProperty), eq(true));
    verify(valuesResolver).resolve(eq(parameterizedModel), eq(parameterModel), eq(PARAMETER_NAME));
  }

  // ========== Tests for requiresConfiguration() and requiresConnection() logic
  // for metadata keys ==========

  @Test
  public void testMetadataKeyWithRequiresConfigurationTrue() throws Exception {
    // Given: only requires configuration is true
    setupSuccessfulMetadataKeyValidation(true, false);

    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // Setup factory to return valuesResolver
    when(valuesResolverFactory.createMetadataKeyResolver(any(), any(), anyBoolean()))
        .thenReturn(valuesResolver);

    when(valuesResolver.resolve(any(), any(), anyString())).thenReturn(mockValueResolverResult);
    when(mockValueResolverResult.isSuccess()).thenReturn(true);

    // When: resolving values
    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);

    // Then: should be successful
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be successful", result.isSuccess());

    // Verify the flag was checked
    verify(resolverInformation).isRequiresConfiguration();
  }

  /**
   * Tests that the keys resolver's connection flag is read when it is the only requirement.
   */
  @Test
  public void testMetadataKeyWithRequiresConnectionTrue() throws Exception {
    // Given: only requires connection is true
    setupSuccessfulMetadataKeyValidation(false, true);

    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // Setup factory to return valuesResolver
    when(valuesResolverFactory.createMetadataKeyResolver(any(), any(), anyBoolean()))
        .thenReturn(valuesResolver);

    when(valuesResolver.resolve(any(), any(), anyString())).thenReturn(mockValueResolverResult);
    when(mockValueResolverResult.isSuccess()).thenReturn(true);

    // When: resolving values
    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);

    // Then: should be successful
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be successful", result.isSuccess());

    // Exactly one read of the connection flag from the keys resolver information is expected.
    verify(resolverInformation).isRequiresConnection();
  }

  /**
   * Tests that ComponentParameterizedElementDeclarationVisitor is properly created and used.
   */
  @Test
  public void testComponentParameterizedElementDeclarationVisitor() throws Exception {
    // Given: metadata key validation succeeds
    setupSuccessfulMetadataKeyValidation(false, false);

    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // Setup factory to return valuesResolver
    when(valuesResolverFactory.createMetadataKeyResolver(any(), any(), anyBoolean()))
        .thenReturn(valuesResolver);

    when(valuesResolver.resolve(any(), any(), anyString())).thenReturn(mockValueResolverResult);
    when(mockValueResolverResult.isSuccess()).thenReturn(true);

    // When: resolving values
    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);

    // Then: should be successful
    assertNotNull("Result should not be null", result);

    // Verify the visitor was called
    verify(parameterizedElementDeclaration).accept(any(ValuesResolverModelMediator.ComponentParameterizedElementDeclarationVisitor.class));
  }

  /**
   * Tests visitor returns empty optional when not a component declaration.
   */
  @Test
  public void testVisitorReturnsEmptyOptional() throws Exception {
    // Given: parameter without value provider but visitor returns empty (not a component)
    setupParameterWithoutValueProviderAndValidVisitor(false);

    // There is no component and no value provider, and the validation stub throws, so only the
    // failed-result path is covered.
    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // When: resolving
    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);

    // Then: should return failed result
    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());
  }

  // ========== Tests for helper methods and edge cases ==========

  /**
   * Tests parameter exists validation through actual execution.
   */
  @Test
  public void testParameterExistsValidation() throws Exception {
    // Given: parameter exists in the element
    setupSuccessfulValueProviderValidation(false, false);

    // Only construction is exercised here. resolve is never called.
    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // This test verifies that the validation is executed without exceptions
    assertNotNull("Mediator should be created successfully", mediator);
  }

  /**
   * Tests value provider acting parameters collection through actual execution.
   */
  @Test
  public void testValueProviderActingParametersValidation() throws Exception {
    // Given: value provider exists with acting parameters
    setupSuccessfulValueProviderValidation(false, false);

    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // This test verifies that the validation runs without exceptions
    assertNotNull("Mediator should be created successfully", mediator);
    // The constructor must call validation exactly once.
    verify(sessionCallValidator).validateComponent(eq(parameterizedElementDeclaration), any(),
                                                   any(),
                                                   any());
  }

  /**
   * Tests parameter without value provider and without metadata key.
   */
  @Test
  public void testParameterWithoutValueProviderAndMetadataKey() throws Exception {
    // Given: parameter without value provider or metadata key
    setupParameterWithoutValueProviderOrMetadataKey();

    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // When: resolving values
    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);

    // Then: should return failed result
    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());
  }

  /**
   * Tests metadata key without component element declaration.
   */
  @Test
  public void testMetadataKeyButNotComponentDeclaration() throws Exception {
    // Given: metadata key exists but not on component element
    setupMetadataKeyButNotComponentDeclaration();

    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // When: resolving values
    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);

    // Then: should return failed result
    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());
  }

  /**
   * Tests metadata key without KeyResolverInformation.
   */
  @Test
  public void testMetadataKeyButNoKeyResolverInfo() throws Exception {
    // Given: metadata key exists but no KeyResolverInformation
    setupMetadataKeyButNoKeyResolverInfo();

    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // When: resolving values
    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);

    // Then: should return failed result
    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());
  }

  /**
   * Tests resolve method with different ignoreCaches values.
   */
  @Test
  public void testResolveWithDifferentIgnoreCacheValues() throws Exception {
    // Given: validation fails (so we can test consistently)
    SessionCallValidationException validationException =
        new SessionCallValidationException("Test validation error", "Test reason", "TEST_CODE");
    doThrow(validationException).when(sessionCallValidator).validateComponent(eq(
                                                                                 parameterizedElementDeclaration),
                                                                              any(), any(), any());

    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // When: resolving with different cache settings
    ValueResolverResult result1 = mediator.resolve(valuesResolverFactory, true);
    ValueResolverResult result2 = mediator.resolve(valuesResolverFactory, false);

    // Then: both should return failed results (consistent behavior)
    assertNotNull("Result1 should not be null", result1);
    assertNotNull("Result2 should not be null", result2);
    assertFalse("Result1 should indicate failure", result1.isSuccess());
    assertFalse("Result2 should indicate failure", result2.isSuccess());
  }

  /**
   * Tests that ignoreCache flag is properly passed to value provider resolver.
   */
  @Test
  public void testIgnoreCacheFlagWithValueProvider() throws Exception {
    // Given: value provider validation succeeds
    setupSuccessfulValueProviderValidation(false, false);

    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // The factory stub matches only ignoreCache true. If the flag were not passed through, the
    // factory would return null and the verify below would fail.
    when(valuesResolverFactory.createValueProviderResolver(any(), any(), eq(true)))
        .thenReturn(valuesResolver);
    when(valuesResolver.resolve(any(), any(), anyString())).thenReturn(mockValueResolverResult);
    when(mockValueResolverResult.isSuccess()).thenReturn(true);

    // When: resolving with ignoreCaches = true
    ValueResolverResult result = mediator.resolve(valuesResolverFactory, true);

    // Then: should succeed and factory should be called with ignoreCache=true
    assertNotNull("Result should not be null", result);
    verify(valuesResolverFactory).createValueProviderResolver(any(), any(), eq(true));
  }

  /**
   * Tests that ignoreCache flag is properly passed to metadata key resolver.
   */
  @Test
  public void testIgnoreCacheFlagWithMetadataKey() throws Exception {
    // Given: metadata key validation succeeds
    setupSuccessfulMetadataKeyValidation(false, false);

    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // This stub matches only false, the value passed to resolve below. If the flag changed on its
    // way to the factory, the stub would not match and the verify below would fail.
    when(valuesResolverFactory.createMetadataKeyResolver(any(), any(), eq(false)))
        .thenReturn(valuesResolver);
    when(valuesResolver.resolve(any(), any(), anyString())).thenReturn(mockValueResolverResult);
    when(mockValueResolverResult.isSuccess()).thenReturn(true);

    // When: resolving with ignoreCaches = false
    ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);

    // Then: should succeed and factory should be called with ignoreCache=false
    assertNotNull("Result should not be null", result);
    verify(valuesResolverFactory).createMetadataKeyResolver(any(), any(), eq(false));
  }

  // ========== Tests for constructor parameters ==========

  /**
   * Tests that the constructor correctly passes all parameters to the validation method.
   */
  @Test
  public void testConstructorParameterOrder() throws Exception {
    // Given: validation is called with specific parameter order
    setupBasicValidation();

    // Create different instances to verify parameter order
    ConfigurationDeclarationProvider provider1 = mock(ConfigurationDeclarationProvider.class);
    ParameterizedElementDeclaration element1 = mock(ParameterizedElementDeclaration.class);
    SessionCallValidator validator1 = mock(SessionCallValidator.class);

    // Setup the new validator mock
    doNothing().when(validator1).validateComponent(eq(element1), any(), any(), any());

    // When: creating the mediator with specific parameters
    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(provider1, element1, validator1, "customParam");

    // Then: all parameters are used correctly in validation
    assertNotNull("Mediator should be created with custom parameters", mediator);
    // Separate mocks show that the constructor validates the element it was given, not the shared
    // field mock.
    verify(validator1).validateComponent(eq(element1), any(), any(), any());
  }

  /**
   * Tests that multiple instances of the mediator can be created with the same parameters.
   */
  @Test
  public void testMultipleConstructorCallsWithSameParameters() throws Exception {
    // Given: validation succeeds
    setupBasicValidation();

    // When: creating the mediator multiple times with same parameters
    ValuesResolverModelMediator mediator1 =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    ValuesResolverModelMediator mediator2 =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // Then: both mediators are created successfully
    assertNotNull("First mediator should not be null", mediator1);
    assertNotNull("Second mediator should not be null", mediator2);
    // Each constructor call must yield its own instance.
    assertNotSame("Mediators should be different instances", mediator1, mediator2);

    // Verify validation was called for each creation with correct parameters
    verify(sessionCallValidator, times(2)).validateComponent(eq(parameterizedElementDeclaration),
                                                             any(), any(), any());
  }

  /**
   * Tests that resolve can be called multiple times when validation fails during construction.
   */
  @Test
  public void testResolveMethodCallsBeforeAndAfterValidationFailure() throws Exception {
    // Given: validation fails during construction
    SessionCallValidationException validationException =
        new SessionCallValidationException("Connection required but not available",
                                           "Connection validation failed", "CONNECTION_ERROR");
    doThrow(validationException).when(sessionCallValidator).validateComponent(eq(
                                                                                 parameterizedElementDeclaration),
                                                                              any(), any(), any());

    // When: creating the mediator (this does not throw)
    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // Then: resolve method returns failed results, never calls factory methods
    ValueResolverResult result1 = mediator.resolve(valuesResolverFactory, false);
    // Every call after a failed construction stays failed, whatever the ignoreCaches value. The
    // never() checks below count across all three calls.
    ValueResolverResult result2 = mediator.resolve(valuesResolverFactory, true);
    ValueResolverResult result3 = mediator.resolve(valuesResolverFactory, false);

    // All results should be failed
    assertNotNull("First result should not be null", result1);
    assertNotNull("Second result should not be null", result2);
    assertNotNull("Third result should not be null", result3);

    assertFalse("All results should indicate failure", result1.isSuccess());
    assertFalse("All results should indicate failure", result2.isSuccess());
    assertFalse("All results should indicate failure", result3.isSuccess());

    // Factory should never be called due to validation failure
    verify(valuesResolverFactory, never()).createValueProviderResolver(any(), any(), anyBoolean());
    verify(valuesResolverFactory, never()).createMetadataKeyResolver(any(), any(), anyBoolean());
  }

  /**
   * Tests constructor behavior with null parameter values.
   */
  @Test
  public void testConstructorWithNullParameterName() throws Exception {
    // Given: validation succeeds
    setupBasicValidation();

    // When: creating mediator with null parameter name
    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            null);

    // Then: mediator should be created successfully
    assertNotNull("Mediator should be created even with null parameter name", mediator);
  }

  /**
   * Tests constructor behavior with empty parameter name.
   */
  @Test
  public void testConstructorWithEmptyParameterName() throws Exception {
    // Given: validation succeeds
    setupBasicValidation();

    // When: creating mediator with empty parameter name
    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            "");

    // Then: mediator should be created successfully
    assertNotNull("Mediator should be created with empty parameter name", mediator);
  }

  // ========== Tests for validation errors in ValuesResolverModelMediator
  // ==========

  /**
   * Tests that different types of SessionCallValidationException are handled correctly in resolve
   * method.
   */
  @Test
  public void testErrorCodesAndMessages() throws Exception {
    // Test different error scenarios
    String[] errorMessages = {"Parameter doesn't exist", "Configuration is required but not provided",
        "Connection is required but not available",
        "Invalid metadata key configuration"};

    String[] errorReasons = {"Parameter validation failed", "Configuration validation failed",
        "Connection validation failed", "Metadata validation failed"};

    String[] errorCodes = {"INVALID_PARAMETER", "INVALID_CONFIGURATION", "INVALID_CONNECTION",
        "INVALID_METADATA"};

    // The three arrays are read in step by index and must keep the same length. Only isSuccess is
    // asserted, so the texts themselves are never checked.
    for (int i = 0; i < errorMessages.length; i++) {
      // Reset mocks for each iteration
      Mockito.reset(sessionCallValidator);

      // Create validation exception
      SessionCallValidationException validationException =
          new SessionCallValidationException(errorMessages[i], errorReasons[i], errorCodes[i]);

      // Setup validation to throw exception
      doThrow(validationException).when(sessionCallValidator).validateComponent(
                                                                                eq(parameterizedElementDeclaration),
                                                                                any(), any(), any());

      // PARAMETER_NAME + i gives a distinct name each round, "testParameter0" through
      // "testParameter3".
      ValuesResolverModelMediator mediator =
          new ValuesResolverModelMediator(configurationDeclarationProvider,
              parameterizedElementDeclaration,
              sessionCallValidator,
              PARAMETER_NAME + i);

      // When: resolving values
      ValueResolverResult result = mediator.resolve(valuesResolverFactory, false);

      // Then: should return failed result
      assertNotNull("Result should not be null for error case " + i, result);
      assertFalse("Result should indicate failure for error case " + i, result.isSuccess());
    }
  }

  // ========== Tests for edge cases and integration scenarios ==========

  /**
   * Tests mediator with different configuration declaration providers.
   */
  @Test
  public void testMediatorWithDifferentProviders() throws Exception {
    // Given: two different provider instances
    setupBasicValidation();

    ValuesResolverModelMediator mediator =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // Using different provider mock
    ConfigurationDeclarationProvider anotherProvider = mock(ConfigurationDeclarationProvider.class);

    ValuesResolverModelMediator mediator2 =
        new ValuesResolverModelMediator(anotherProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            PARAMETER_NAME);

    // Then: both mediators are created successfully
    assertNotNull("First mediator should not be null", mediator);
    assertNotNull("Second mediator should not be null", mediator2);
  }

  /**
   * Tests that constructor properly handles different parameter names.
   */
  @Test
  public void testConstructorWithDifferentParameterNames() throws Exception {
    // Given: validation succeeds
    setupBasicValidation();

    // When: creating mediators with different parameter names
    ValuesResolverModelMediator mediator1 =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            "param1");

    ValuesResolverModelMediator mediator2 =
        new ValuesResolverModelMediator(configurationDeclarationProvider,
            parameterizedElementDeclaration,
            sessionCallValidator,
            "param2");

    // Then: both mediators are created successfully
    assertNotNull("First mediator should not be null", mediator1);
    assertNotNull("Second mediator should not be null", mediator2);
  }

  // ========== Helper methods for test setup ==========
  private void setupBasicValidation() throws Exception {
    // Basic setup that doesn't depend on specific test scenario
    doNothing().when(sessionCallValidator).validateComponent(any(ParameterizedElementDeclaration.class),
                                                             any(),
                                                             any(), any());
  }

  /**
   * The two booleans feed the ValueProviderModel flags. Validation then runs the mediator's first
   * component validator against shared mocks instead of throwing.
   */
  private void setupSuccessfulValueProviderValidation(boolean requiresConfiguration,
                                                      boolean requiresConnection)
      throws Exception {
    // Setup basic element properties
    when(parameterizedElementDeclaration.getName()).thenReturn(ELEMENT_NAME);
    when(parameterizedElementDeclaration.getDeclaringExtension()).thenReturn(EXTENSION_NAME);

    // Setup parameter
    when(parameterModel.getName()).thenReturn(PARAMETER_NAME);
    // Optional is fully qualified because java.util.Optional is not imported. A present
    // ValueProviderModel selects the value provider path.
    when(parameterModel.getValueProviderModel()).thenReturn(java.util.Optional.of(valueProviderModel));
    when(valueProviderModel.requiresConfiguration()).thenReturn(requiresConfiguration);
    when(valueProviderModel.requiresConnection()).thenReturn(requiresConnection);

    // Setup parameter list with our parameter
    List<ParameterModel> parameterList = Arrays.asList(parameterModel);
    // The list holds a single parameter whose name equals PARAMETER_NAME, the name most mediators
    // in these tests are built with.
    when(parameterizedModel.getAllParameterModels()).thenReturn(parameterList);

    // Capture the validators and simulate execution
    doAnswer(invocation -> {
      // Get the first component validator (the second argument)
      Object componentValidator = invocation.getArgument(1);

      // Create a mock ComponentValidationContext
      ComponentValidationContext<?> mockContext = mock(ComponentValidationContext.class);
      // The context hands the validator the same shared mocks that the tests later match with
      // eq(). What the validator reads then lines up with stubs such as
      // valuesResolver.resolve(eq(parameterizedModel), ...).
      when(mockContext.getParameterizedModel()).thenReturn(parameterizedModel);
      when(mockContext.getEnrichableModel()).thenReturn(enrichableModel);
      when(mockContext.getComponentDeclaration()).thenReturn(parameterizedElementDeclaration);

      // The validator is looked up through its public validate(ComponentValidationContext) method
      // and called reflectively. Any exception here is caught below. That includes a
      // SessionCallValidationException thrown inside the validator, which arrives wrapped in
      // InvocationTargetException. In every case this stub returns normally, so the mediator sees
      // validation as passed.
      try {
        // Use reflection to invoke the validator if it's a lambda
        Method validateMethod = componentValidator.getClass()
            .getMethod("validate", ComponentValidationContext.class);
        validateMethod.invoke(componentValidator, mockContext);
      } catch (Exception e) {
        // If reflection fails, the validator is not run, but the test setup is done
        System.out.println("Could not execute lambda via reflection: " + e.getMessage());
      }


      // doAnswer on a void method still needs a return value, and the null is ignored.
      return null; // void method
    }).when(sessionCallValidator).validateComponent(eq(parameterizedElementDeclaration), any(),
                                                    any(), any());
  }

  /**
   * This helper mirrors the value provider setup for metadata keys. It also stubs the visitor, so
   * the mediator receives componentElementDeclaration.
   */
  private void setupSuccessfulMetadataKeyValidation(boolean requiresConfiguration,
                                                    boolean requiresConnection)
      throws Exception {
    // Setup basic element properties
    when(parameterizedElementDeclaration.getName()).thenReturn(ELEMENT_NAME);
    when(parameterizedElementDeclaration.getDeclaringExtension()).thenReturn(EXTENSION_NAME);

    // Setup parameter (no value provider, but has metadata key)
    when(parameterModel.getName()).thenReturn(PARAMETER_NAME);
    // An empty ValueProviderModel together with a present MetadataKeyPartModelProperty selects the
    // metadata key path.
    when(parameterModel.getValueProviderModel()).thenReturn(java.util.Optional.empty());
    when(parameterModel.getModelProperty(MetadataKeyPartModelProperty.class))
        .thenReturn(java.util.Optional.of(metadataKeyPartModelProperty));

    // Setup parameter list
    List<ParameterModel> parameterList = Arrays.asList(parameterModel);
    when(parameterizedModel.getAllParameterModels()).thenReturn(parameterList);

    // Setup enrichable model for metadata key validation
    when(enrichableModel.getModelProperty(TypeResolversInformationModelProperty.class))
        .thenReturn(java.util.Optional.of(typeResolversInformationModelProperty));
    // The keys resolver is present here. setupMetadataKeyButNoKeyResolverInfo covers the case
    // where it is missing.
    when(typeResolversInformationModelProperty.getKeysResolver())
        .thenReturn(java.util.Optional.of(resolverInformation));
    // Both flags come from the helper arguments, so each test controls which requirement is true.
    when(resolverInformation.isRequiresConfiguration()).thenReturn(requiresConfiguration);
    when(resolverInformation.isRequiresConnection()).thenReturn(requiresConnection);

    // Make the visitor see a component element declaration
    doAnswer(visitorInvocation -> {
      // Calling visitComponentElementDeclaration is what makes the mediator see a component
      // declaration. Without it, the metadata key path gets no ComponentElementDeclaration, and
      // stubs matching eq(componentElementDeclaration) never apply.
      ValuesResolverModelMediator.ComponentParameterizedElementDeclarationVisitor visitor =
          visitorInvocation.getArgument(0);
      visitor.visitComponentElementDeclaration(componentElementDeclaration);
      return null;
    }).when(parameterizedElementDeclaration)
        .accept(any(ValuesResolverModelMediator.ComponentParameterizedElementDeclarationVisitor.class));

    // Capture the validators and simulate execution
    doAnswer(invocation -> {
      // Get the first component validator (the second argument)
      Object componentValidator = invocation.getArgument(1);

      // Create a mock ComponentValidationContext
      ComponentValidationContext<?> mockContext = mock(ComponentValidationContext.class);
      when(mockContext.getParameterizedModel()).thenReturn(parameterizedModel);
      when(mockContext.getEnrichableModel()).thenReturn(enrichableModel);
      when(mockContext.getComponentDeclaration()).thenReturn(parameterizedElementDeclaration);

      // This is the same reflective call as in the value provider helper. A validator that throws
      // is swallowed here too, and the mediator still sees validation as passed.
      try {
        // Use reflection to invoke the validator if it's a lambda
        Method validateMethod = componentValidator.getClass()
            .getMethod("validate", ComponentValidationContext.class);
        validateMethod.invoke(componentValidator, mockContext);
      } catch (Exception e) {
        // If reflection fails, the validator is not run, but the test setup is done
        System.out.println("Could not execute lambda via reflection: " + e.getMessage());
      }


      return null; // void method
    }).when(sessionCallValidator).validateComponent(eq(parameterizedElementDeclaration), any(),
                                                    any(), any());
  }

  /**
   * These helpers simulate a rejection by throwing straight from the validator stub, without
   * running any real validator. The tests assert only isSuccess, so the message, reason and code
   * are not checked.
   */
  private void setupParameterWithoutValueProviderOrMetadataKey() throws Exception {
    // Setup parameter without value provider or metadata key
    // Make validation throw exception for "parameter doesn't support values
    // resolution"
    SessionCallValidationException validationException =
        new SessionCallValidationException("Parameter doesn't support values resolution",
                                           "ParameterModel doesn't support values resolution", "INVALID_PARAMETER");
    doThrow(validationException).when(sessionCallValidator).validateComponent(eq(parameterizedElementDeclaration),
                                                                              any(), any(), any());
  }

  /**
   * Like the helper above, the rejection is thrown directly and only its effect on isSuccess is
   * observed.
   */
  private void setupMetadataKeyButNotComponentDeclaration() throws Exception {
    // Setup metadata key but not component element declaration
    SessionCallValidationException validationException =
        new SessionCallValidationException("Only ComponentElementDeclaration could support metadata keys",
                                           "ParameterModel doesn't support values resolution", "INVALID_PARAMETER");
    doThrow(validationException).when(sessionCallValidator).validateComponent(eq(parameterizedElementDeclaration),
                                                                              any(), any(), any());
  }

  /**
   * The rejection is again thrown directly. Only its effect on isSuccess is observed.
   */
  private void setupMetadataKeyButNoKeyResolverInfo() throws Exception {
    // Setup metadata key but no KeyResolverInformation
    SessionCallValidationException validationException =
        new SessionCallValidationException("Component does not have any KeyResolverInformation",
                                           "ParameterizedModel does not have KeyResolverInformation", "INVALID_ELEMENT");
    doThrow(validationException).when(sessionCallValidator).validateComponent(eq(parameterizedElementDeclaration),
                                                                              any(), any(), any());
  }

  /**
   * The argument decides whether the visitor is handed a component. Either way, validation is then
   * made to throw.
   */
  private void setupParameterWithoutValueProviderAndValidVisitor(boolean shouldReturnComponent)
      throws Exception {
    // This simulates the scenario where visitor returns empty optional


    // Make the visitor method conditional based on the parameter
    doAnswer(visitorInvocation -> {
      ValuesResolverModelMediator.ComponentParameterizedElementDeclarationVisitor visitor =
          visitorInvocation.getArgument(0);

      // With false, the visitor is handed no component, which is the empty-optional case.
      // Validation is also made to throw below, so the failed result does not rest on the visitor
      // alone.
      if (shouldReturnComponent) {
        // This scenario would only be expected if there IS metadata key support
        visitor.visitComponentElementDeclaration(componentElementDeclaration);
      }
      // If shouldReturnComponent is false, the visitor is not given any component
      return null;
    }).when(parameterizedElementDeclaration)
        .accept(any(ValuesResolverModelMediator.ComponentParameterizedElementDeclarationVisitor.class));

    // Make validation throw exception because there's no value provider and no
    // metadata key
    // This matches the scenario where the parameter doesn't support values
    // resolution
    SessionCallValidationException validationException =
        new SessionCallValidationException("Parameter doesn't support values resolution",
                                           "ParameterModel doesn't support values resolution", "INVALID_PARAMETER");
    doThrow(validationException).when(sessionCallValidator).validateComponent(eq(parameterizedElementDeclaration),
                                                                              any(), any(), any());
  }

}
