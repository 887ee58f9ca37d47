/*
 * Unit tests that fix how the validator for one value-provided parameter behaves, using only
 * Mockito mocks of the component context, its model and its declaration. setUp makes the context
 * return the mocked model and declaration, names the two parameter models, marks one acting
 * parameter required and one optional, and gives the declaration one group that holds a single
 * parameter named "id". Each test then stubs which parameter models exist and whether the target
 * has a value provider. The tests check the error prefix built from the constructor argument, the
 * acting parameters found by parameter name, and that validate rejects a missing required acting
 * parameter while accepting empty, absent or optional ones.
 */
package org.mule.tooling.client.internal.session.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.model.parameter.ActingParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.meta.model.parameter.ValueProviderModel;
import org.mule.runtime.app.declaration.api.ParameterElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterGroupElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterValue;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;

/**
 * The default MockitoJUnitRunner is strict and fails a test that leaves a stub unused, so the
 * shared stubs in setUp are marked lenient() because each test reads only some of them.
 */
@RunWith(MockitoJUnitRunner.class)
public class ValueProviderActingParametersValidatorTest {

  /**
   * Stands in for the whole validation input; setUp makes it hand out parameterizedModel and
   * componentDeclaration.
   */
  @Mock
  private ComponentValidationContext<?> context;

  @Mock
  private ParameterizedModel parameterizedModel;

  @Mock
  private ParameterizedElementDeclaration componentDeclaration;

  /**
   * Named "targetParam" in setUp, which matches the constructor argument in most tests, so this is
   * the parameter whose value provider gets looked up.
   */
  @Mock
  private ParameterModel targetParameter;

  /**
   * Named "otherParam"; it shares the model's parameter list with the target so the name lookup
   * has something to skip.
   */
  @Mock
  private ParameterModel otherParameter;

  @Mock
  private ValueProviderModel valueProviderModel;

  /**
   * Required acting parameter; setUp declares no parameter that satisfies it.
   */
  @Mock
  private ActingParameterModel actingParameter1;

  /**
   * Optional acting parameter, so leaving it undeclared must not fail validation.
   */
  @Mock
  private ActingParameterModel actingParameter2;

  @Mock
  private ParameterGroupElementDeclaration parameterGroup;

  /**
   * The single declared parameter, named "id" and holding parameterValue, reached through
   * parameterGroup.
   */
  @Mock
  private ParameterElementDeclaration parameterElement;

  @Mock
  private ParameterValue parameterValue;

  /**
   * Reassigned in each test; a few tests shadow it with a local variable of the same name.
   */
  private ValueProviderActingParametersValidator validator;

  @Before
  public void setUp() {
    // Setup basic mocks
    lenient().when(context.getParameterizedModel()).thenReturn(parameterizedModel);
    lenient().when(context.getComponentDeclaration()).thenReturn(componentDeclaration);

    // Setup parameter models
    lenient().when(targetParameter.getName()).thenReturn("targetParam");
    lenient().when(otherParameter.getName()).thenReturn("otherParam");

    // Setup acting parameters
    lenient().when(actingParameter1.isRequired()).thenReturn(true);
    // Lenient, so tests whose code path never reads these expressions still pass.
    lenient().when(actingParameter1.getExtractionExpression()).thenReturn("#[payload.id]");

    lenient().when(actingParameter2.isRequired()).thenReturn(false);
    lenient().when(actingParameter2.getExtractionExpression()).thenReturn("#[payload.name]");

    // Setup parameter declarations
    lenient().when(parameterElement.getName()).thenReturn("id");
    lenient().when(parameterElement.getValue()).thenReturn(parameterValue);
    // Declaration layout is declaration, then groups, then parameters; the missing-parameter test
    // replaces the group list with an empty one.
    lenient().when(parameterGroup.getParameters()).thenReturn(Arrays.asList(parameterElement));
    lenient().when(componentDeclaration.getParameterGroups()).thenReturn(Arrays.asList(parameterGroup));
  }

  @Test
  public void testConstructor() {
    // Given
    String providedParameter = "testParameter";

    // When
    ValueProviderActingParametersValidator validator = new ValueProviderActingParametersValidator(providedParameter);

    // Then
    assertNotNull("Validator should not be null", validator);
  }

  /**
   * The expected text is the fixed prefix followed by the constructor argument; the stubbed
   * context plays no visible part in it.
   */
  @Test
  public void testGetErrorMessagePrefix() {
    // Given
    String providedParameter = "testParameter";
    validator = new ValueProviderActingParametersValidator(providedParameter);

    // When
    String result = validator.getErrorMessagePrefix(context);

    // Then
    assertEquals("Unable to resolve values for parameter: testParameter", result);
  }

  /**
   * "targetParam" selects targetParameter out of the two models, and the acting parameters of its
   * value provider come back as the result.
   */
  @Test
  public void testDoGetActingParametersWithValueProvider() {
    // Given
    String providedParameter = "targetParam";
    validator = new ValueProviderActingParametersValidator(providedParameter);

    List<ActingParameterModel> actingParameters = Arrays.asList(actingParameter1, actingParameter2);
    List<ParameterModel> allParameters = Arrays.asList(targetParameter, otherParameter);

    // These stubs use strict when(), so the test only passes if the lookup runs through all
    // parameter models, the target's value provider and that provider's parameters.
    when(parameterizedModel.getAllParameterModels()).thenReturn(allParameters);
    when(targetParameter.getValueProviderModel()).thenReturn(Optional.of(valueProviderModel));
    when(valueProviderModel.getParameters()).thenReturn(actingParameters);

    // When
    List<ActingParameterModel> result = validator.doGetActingParameters(context);

    // Then
    assertEquals("Should return acting parameters from value provider", actingParameters, result);
  }

  @Test
  public void testDoGetActingParametersWithoutValueProvider() {
    // Given
    String providedParameter = "targetParam";
    validator = new ValueProviderActingParametersValidator(providedParameter);

    List<ParameterModel> allParameters = Arrays.asList(targetParameter, otherParameter);

    when(parameterizedModel.getAllParameterModels()).thenReturn(allParameters);
    // With no value provider the result is an empty list, not null.
    when(targetParameter.getValueProviderModel()).thenReturn(Optional.empty());

    // When
    List<ActingParameterModel> result = validator.doGetActingParameters(context);

    // Then
    assertTrue("Should return empty list when no value provider", result.isEmpty());
  }

  /**
   * No name in the list matches. getValueProviderModel is left unstubbed, and Mockito answers
   * unstubbed Optional methods with Optional.empty, so no provider would be found even if it were
   * called.
   */
  @Test
  public void testDoGetActingParametersParameterNotFound() {
    // Given
    String providedParameter = "nonExistentParam";
    validator = new ValueProviderActingParametersValidator(providedParameter);

    List<ParameterModel> allParameters = Arrays.asList(targetParameter, otherParameter);

    when(parameterizedModel.getAllParameterModels()).thenReturn(allParameters);

    // When
    List<ActingParameterModel> result = validator.doGetActingParameters(context);

    // Then
    assertTrue("Should return empty list when parameter not found", result.isEmpty());
  }

  /**
   * Target has a provider whose only acting parameter is required, and the declaration supplies
   * nothing, so validate must throw.
   */
  @Test
  public void testValidateFailsWithMissingRequiredActingParameter() {
    // Given
    String providedParameter = "targetParam";
    validator = new ValueProviderActingParametersValidator(providedParameter);

    List<ActingParameterModel> actingParameters = Arrays.asList(actingParameter1);
    List<ParameterModel> allParameters = Arrays.asList(targetParameter);

    when(parameterizedModel.getAllParameterModels()).thenReturn(allParameters);
    when(targetParameter.getValueProviderModel()).thenReturn(Optional.of(valueProviderModel));
    when(valueProviderModel.getParameters()).thenReturn(actingParameters);
    // The target itself is optional with no default value, so only the unmet acting parameter can
    // cause the failure.
    when(targetParameter.isRequired()).thenReturn(false);
    when(targetParameter.getDefaultValue()).thenReturn(null);

    // No parameter groups for the component (no id parameter provided)
    when(componentDeclaration.getParameterGroups()).thenReturn(Collections.emptyList());

    // When/Then
    try {
      validator.validate(context);
      // Reached only if validate returns normally, which turns a missing exception into a test
      // failure.
      fail("Should have thrown SessionCallValidationException");
    } catch (SessionCallValidationException e) {
      assertTrue("Error message should contain parameter name",
                 e.getMessage().contains("Unable to resolve values for parameter: targetParam"));
      // Reason and failure code must match exactly; the message only has to contain the prefix.
      assertEquals("Missing required parameters", e.getReason());
      assertEquals("MISSING_REQUIRED_PARAMETERS", e.getFailureCode());
    }
  }

  @Test
  public void testValidateWithEmptyActingParameters() throws SessionCallValidationException {
    // Given
    String providedParameter = "targetParam";
    validator = new ValueProviderActingParametersValidator(providedParameter);

    // With no acting parameters there is nothing to check, so validate must return normally.
    List<ActingParameterModel> actingParameters = Collections.emptyList();
    List<ParameterModel> allParameters = Arrays.asList(targetParameter);

    when(parameterizedModel.getAllParameterModels()).thenReturn(allParameters);
    when(targetParameter.getValueProviderModel()).thenReturn(Optional.of(valueProviderModel));
    when(valueProviderModel.getParameters()).thenReturn(actingParameters);

    // When/Then - should not throw any exception
    validator.validate(context);
    // Test passes if no exception is thrown
  }

  @Test
  public void testValidateWithNoValueProviderForParameter() throws SessionCallValidationException {
    // Given
    String providedParameter = "targetParam";
    validator = new ValueProviderActingParametersValidator(providedParameter);

    List<ParameterModel> allParameters = Arrays.asList(targetParameter);

    when(parameterizedModel.getAllParameterModels()).thenReturn(allParameters);
    // With no value provider there are no acting parameters, so validation passes.
    when(targetParameter.getValueProviderModel()).thenReturn(Optional.empty());

    // When/Then - should not throw any exception
    validator.validate(context);
    // Test passes if no exception is thrown
  }

  @Test
  public void testValidateWithMultipleParametersOnlyTargetHasValueProvider() throws SessionCallValidationException {
    // Given
    String providedParameter = "targetParam";
    validator = new ValueProviderActingParametersValidator(providedParameter);

    // Only the optional acting parameter is listed, and setUp still declares "id", so nothing
    // required is missing.
    List<ActingParameterModel> actingParameters = Arrays.asList(actingParameter2); // Optional parameter
    List<ParameterModel> allParameters = Arrays.asList(targetParameter, otherParameter);

    when(parameterizedModel.getAllParameterModels()).thenReturn(allParameters);
    when(targetParameter.getValueProviderModel()).thenReturn(Optional.of(valueProviderModel));
    when(valueProviderModel.getParameters()).thenReturn(actingParameters);

    // The otherParameter doesn't have a value provider, so it should be ignored

    // When/Then - should not throw any exception since actingParameter2 is optional
    validator.validate(context);
    // Test passes if no exception is thrown
  }

  @Test
  public void testErrorMessageFormat() {
    // Given
    String providedParameter = "customParameter";
    // Shows that the prefix takes whatever name was passed to the constructor.
    validator = new ValueProviderActingParametersValidator(providedParameter);

    // When
    String errorMessage = validator.getErrorMessagePrefix(context);

    // Then
    assertEquals("Unable to resolve values for parameter: customParameter", errorMessage);
  }

  /**
   * Its setup and expectation match the no-value-provider test; validate is only required to
   * return without throwing.
   */
  @Test
  public void testInheritanceFromAbstractActingParametersValidator() throws SessionCallValidationException {
    // Given
    String providedParameter = "targetParam";
    validator = new ValueProviderActingParametersValidator(providedParameter);

    List<ParameterModel> allParameters = Arrays.asList(targetParameter);

    when(parameterizedModel.getAllParameterModels()).thenReturn(allParameters);
    when(targetParameter.getValueProviderModel()).thenReturn(Optional.empty());

    // When/Then
    validator.validate(context);
    // Test passes if no exception is thrown
  }

  @Test
  public void testConstructorWithNullParameter() {
    // Given
    String providedParameter = null;

    // When
    ValueProviderActingParametersValidator validator = new ValueProviderActingParametersValidator(providedParameter);

    // Then
    assertNotNull("Validator should not be null", validator);
    String errorMessage = validator.getErrorMessagePrefix(context);
    // Java string concatenation turns a null reference into "null", so the prefix ends in that
    // word.
    assertEquals("Unable to resolve values for parameter: null", errorMessage);
  }

  @Test
  public void testConstructorWithEmptyParameter() {
    // Given
    String providedParameter = "";

    // When
    ValueProviderActingParametersValidator validator = new ValueProviderActingParametersValidator(providedParameter);

    // Then
    assertNotNull("Validator should not be null", validator);
    String errorMessage = validator.getErrorMessagePrefix(context);
    // An empty name leaves the prefix ending in its colon and trailing space.
    assertEquals("Unable to resolve values for parameter: ", errorMessage);
  }
}
