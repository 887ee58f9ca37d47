/*
 * Tests ParameterExistsValidator, which searches the models returned by the context's
 * parameterized model for a parameter name and keeps the match. setUp wires the context mock to a
 * parameterized model and a component declaration, and names the two parameter models
 * "testParameter" and "otherParameter". Each test builds a validator for one name and stubs
 * getAllParameterModels with a list. It then either expects validate to pass and getParameterModel
 * to return that same instance, or expects reason "ParameterModel not found" with code
 * INVALID_PARAMETER. getParameterModel is expected to throw if validate has not succeeded first.
 */
package org.mule.tooling.client.internal.session.validation;

import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;

@RunWith(MockitoJUnitRunner.class)
public class ParameterExistsValidatorTest {

  /**
   * Supplies both the parameterized model and the component declaration to validate, as stubbed in
   * setUp.
   */
  @Mock
  private ComponentValidationContext<?> context;

  @Mock
  private ParameterizedModel parameterizedModel;

  /**
   * Its name and declaring extension are stubbed in setUp, but no test asserts on either value.
   */
  @Mock
  private ParameterizedElementDeclaration componentDeclaration;

  /**
   * Named "testParameter" in setUp; the exact-match target of most tests.
   */
  @Mock
  private ParameterModel existingParameterModel;

  /**
   * Named "otherParameter" in setUp; placed second in lists to test matching beyond the first
   * entry.
   */
  @Mock
  private ParameterModel otherParameterModel;

  /**
   * Built anew in each test, since a validator is bound to one parameter name and holds whichever
   * model it found.
   */
  private ParameterExistsValidator validator;

  @Before
  public void setUp() {
    // Stubbed once for every test, so each test only needs to supply the parameter list.
    when(context.getParameterizedModel()).thenReturn(parameterizedModel);
    when(context.getComponentDeclaration()).thenReturn(componentDeclaration);

    when(existingParameterModel.getName()).thenReturn("testParameter");
    when(otherParameterModel.getName()).thenReturn("otherParameter");
    
    when(componentDeclaration.getName()).thenReturn("TestComponent");
    when(componentDeclaration.getDeclaringExtension()).thenReturn("TestExtension");
  }

  @Test
  public void testConstructor() {
    // Given
    String parameterName = "testParam";

    // When
    ParameterExistsValidator validator = new ParameterExistsValidator(parameterName);

    // Then
    Assert.assertNotNull("Validator should not be null", validator);
  }

  @Test
  public void testValidateSuccessParameterExists() throws SessionCallValidationException {
    // Given
    String parameterName = "testParameter";
    validator = new ParameterExistsValidator(parameterName);

    List<ParameterModel> parameterModels = Arrays.asList(existingParameterModel, otherParameterModel);
    when(parameterizedModel.getAllParameterModels()).thenReturn(parameterModels);

    // When & Then - Should not throw exception
    validator.validate(context);
    
    // Verify that getParameterModel returns the correct parameter
    ParameterModel retrievedModel = validator.getParameterModel();
    // Uses assertSame, not assertEquals, so the validator must return the exact instance from the
    // list.
    Assert.assertSame("Should return the correct parameter model", existingParameterModel, retrievedModel);
  }

  @Test
  public void testValidateFailsParameterNotFound() {
    // Given
    String parameterName = "nonExistentParameter";
    validator = new ParameterExistsValidator(parameterName);

    // "nonExistentParameter" matches neither stubbed name, so the search runs through both entries
    // without a hit.
    List<ParameterModel> parameterModels = Arrays.asList(existingParameterModel, otherParameterModel);
    when(parameterizedModel.getAllParameterModels()).thenReturn(parameterModels);

    // When & Then
    try {
      validator.validate(context);
      Assert.fail("Should have thrown SessionCallValidationException");
    } catch (SessionCallValidationException e) {
      Assert.assertEquals("ParameterModel not found", e.getReason());
      Assert.assertEquals("INVALID_PARAMETER", e.getFailureCode());
    }
  }

  @Test
  public void testValidateWithEmptyParameterList() {
    // Given
    String parameterName = "testParameter";
    validator = new ParameterExistsValidator(parameterName);

    // An empty list can never match, so it gives the same failure as an unmatched name.
    List<ParameterModel> parameterModels = Collections.emptyList();
    when(parameterizedModel.getAllParameterModels()).thenReturn(parameterModels);

    // When & Then
    try {
      validator.validate(context);
      Assert.fail("Should have thrown SessionCallValidationException");
    } catch (SessionCallValidationException e) {
      Assert.assertEquals("ParameterModel not found", e.getReason());
      Assert.assertEquals("INVALID_PARAMETER", e.getFailureCode());
    }
  }

  @Test
  public void testGetParameterModelBeforeValidation() {
    // Given
    validator = new ParameterExistsValidator("testParam");

    // When & Then
    try {
      // validate has not been called, so no model is held. The expected error is a plain
      // RuntimeException with message "Model is not yet validated", not a
      // SessionCallValidationException.
      validator.getParameterModel();
      Assert.fail("Should have thrown RuntimeException");
    } catch (RuntimeException e) {
      Assert.assertEquals("Model is not yet validated", e.getMessage());
    }
  }

  @Test
  public void testValidateWithCaseSensitiveParameterName() throws SessionCallValidationException {
    // Given
    String parameterName = "TestParameter";
    validator = new ParameterExistsValidator(parameterName);

    // Parameter names should be case sensitive
    List<ParameterModel> parameterModels = Arrays.asList(existingParameterModel); // "testParameter" (lowercase)
    // "TestParameter" and "testParameter" differ only in the case of the first letter; a not-found
    // result is expected, so matching must be exact rather than case-insensitive.
    when(parameterizedModel.getAllParameterModels()).thenReturn(parameterModels);

    // When & Then - Should fail because case doesn't match exactly
    try {
      validator.validate(context);
      Assert.fail("Should have thrown SessionCallValidationException for case-sensitive mismatch");
    } catch (SessionCallValidationException e) {
      Assert.assertEquals("ParameterModel not found", e.getReason());
      Assert.assertEquals("INVALID_PARAMETER", e.getFailureCode());
    }
  }

  @Test
  public void testValidateMultipleParameters() throws SessionCallValidationException {
    // Given
    String parameterName = "otherParameter";
    validator = new ParameterExistsValidator(parameterName);

    // The target is the second element, so the search must not stop at the first entry or fall
    // back to it.
    List<ParameterModel> parameterModels = Arrays.asList(existingParameterModel, otherParameterModel);
    when(parameterizedModel.getAllParameterModels()).thenReturn(parameterModels);

    // When
    validator.validate(context);

    // Then - Should find the second parameter
    ParameterModel retrievedModel = validator.getParameterModel();
    Assert.assertSame("Should return the correct parameter model", otherParameterModel, retrievedModel);
  }

  @Test
  public void testValidateAndGetParameterModelWorkflow() throws SessionCallValidationException {
    // Given
    String parameterName = "testParameter";
    validator = new ParameterExistsValidator(parameterName);

    List<ParameterModel> parameterModels = Arrays.asList(existingParameterModel, otherParameterModel);
    when(parameterizedModel.getAllParameterModels()).thenReturn(parameterModels);

    // When - Validate first
    validator.validate(context);
    
    // Then - Get the parameter model
    ParameterModel retrievedModel = validator.getParameterModel();
    Assert.assertNotNull("Parameter model should not be null", retrievedModel);
    Assert.assertSame("Should return the correct parameter model", existingParameterModel, retrievedModel);
    Assert.assertEquals("Parameter name should match", "testParameter", retrievedModel.getName());
  }

  @Test
  public void testValidateErrorMessageFormat() {
    // Given
    String parameterName = "missingParam";
    validator = new ParameterExistsValidator(parameterName);

    List<ParameterModel> parameterModels = Arrays.asList(existingParameterModel);
    when(parameterizedModel.getAllParameterModels()).thenReturn(parameterModels);

    // When & Then
    try {
      validator.validate(context);
      Assert.fail("Should have thrown SessionCallValidationException");
    } catch (SessionCallValidationException e) {
      // Verify the exception has proper error details
      String message = e.getMessage();
      // Only checks that a message exists; its text is not pinned down.
      Assert.assertNotNull("Error message should not be null", message);
      Assert.assertEquals("ParameterModel not found", e.getReason());
      Assert.assertEquals("INVALID_PARAMETER", e.getFailureCode());
    }
  }

  @Test
  public void testConstructorWithNullParameterName() throws SessionCallValidationException {
    // A null name is expected to produce the normal not-found failure rather than letting another
    // exception, such as a NullPointerException, escape from the name comparison.
    validator = new ParameterExistsValidator(null);
    // Validation should fail with parameter not found
    List<ParameterModel> parameterModels = Arrays.asList(existingParameterModel);
    when(parameterizedModel.getAllParameterModels()).thenReturn(parameterModels);

    try {
      validator.validate(context);
      Assert.fail("Should have thrown SessionCallValidationException");
    } catch (SessionCallValidationException e) {
      Assert.assertEquals("ParameterModel not found", e.getReason());
      Assert.assertEquals("INVALID_PARAMETER", e.getFailureCode());
    }
  }

  @Test
  public void testConstructorWithEmptyParameterName() throws SessionCallValidationException {
    // An empty name matches neither list entry and is expected to fail the same way as any unknown
    // name.
    validator = new ParameterExistsValidator("");
    // Validation should fail with parameter not found
    List<ParameterModel> parameterModels = Arrays.asList(existingParameterModel);
    when(parameterizedModel.getAllParameterModels()).thenReturn(parameterModels);

    try {
      validator.validate(context);
      Assert.fail("Should have thrown SessionCallValidationException");
    } catch (SessionCallValidationException e) {
      Assert.assertEquals("ParameterModel not found", e.getReason());
      Assert.assertEquals("INVALID_PARAMETER", e.getFailureCode());
    }
  }
}
